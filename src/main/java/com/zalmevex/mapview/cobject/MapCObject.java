/*
 * Splits a packed ARGB int into RGBA floats from 0 to 1, and on class load loads the MapAPI native
 * library and runs its native setup.
 */
package com.zalmevex.mapview.cobject;

public class MapCObject {
	public static float[] makeColor4f(int colorARGB)
	{
		//由低到高顺序为蓝绿红透明
		float[] colorRet = new float[4];
		colorRet[3] = (float)((colorARGB >> 24) & 0xff) / 255;
		colorRet[0] = (float)((colorARGB >> 16) & 0xff) / 255;
		colorRet[1] = (float)((colorARGB >> 8) & 0xff) / 255;
		colorRet[2] = (float)(colorARGB & 0xff) / 255;
		return colorRet;
	}

	private static native void initMapCObject();
	public static native void register(Object listener);
	
	static
	{
		System.loadLibrary("MapAPI");
		initMapCObject();
	}
}
