/*
 * Loads models in the 3DS format through native code, from a stream or a file path, and wraps each
 * returned native handle in a MapModel that then owns it. The multi-model forms return one
 * MapModel per handle, in the order the native side returns them, so an empty handle array yields
 * an empty list.
 */
package com.zalmevex.mapview.cobject;

import java.io.InputStream;
import java.util.ArrayList;

public class MapObjectUtil extends MapCObject
{

	public static ArrayList<MapModel> new3DSModels(InputStream is, float[] matrix)
	{
		int[] ptrs = new3DSModelsFromStream(is, matrix);
		ArrayList<MapModel> ret = new ArrayList<MapModel>();
		for (int i = 0; i < ptrs.length; i++)
		{
			ret.add(new MapModel(ptrs[i]));
		}
		return ret;
	}

	public static ArrayList<MapModel> new3DSModels(String modelPath, float[] matrix)
	{
		// The path is encoded with the platform's default charset.
		byte[] pathbytetem = modelPath.getBytes();
		// null-terminated copy for the native side
		byte[] pathbytes = new byte[pathbytetem.length + 1];
		int i;
		for (i = 0; i < pathbytetem.length; i++)
			pathbytes[i] = pathbytetem[i];
		pathbytes[pathbytetem.length] = 0;
		int[] ptrs = new3DSModelsFromFile(pathbytes, matrix);
		ArrayList<MapModel> ret = new ArrayList<MapModel>();
		for (i = 0; i < ptrs.length; i++)
		{
			ret.add(new MapModel(ptrs[i]));
		}
		return ret;
	}

	public static MapModel new3DSModel(InputStream is, float[] matrix)
	{
		int ptr = new3DSModelFromStream(is, matrix);
		return new MapModel(ptr);
	}

	public static MapModel new3DSModel(String modelPath, float[] matrix)
	{
		// Same zero-terminated path encoding as the list form above.
		byte[] pathbytetem = modelPath.getBytes();
		byte[] pathbytes = new byte[pathbytetem.length + 1];
		for (int i = 0; i < pathbytetem.length; i++)
			pathbytes[i] = pathbytetem[i];
		pathbytes[pathbytetem.length] = 0;
		int ptr = new3DSModelFromFile(pathbytes, matrix);
		return new MapModel(ptr);
	}

	private static native int[] new3DSModelsFromStream(InputStream is, float[] matrix);

	private static native int[] new3DSModelsFromFile(byte[] pathbytes, float[] matrix);

	private static native int new3DSModelFromStream(InputStream is, float[] matrix);

	private static native int new3DSModelFromFile(byte[] pathbytes, float[] matrix);
}
