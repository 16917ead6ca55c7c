/*
 * Parses map data in native code, from either a file path or an InputStream, then copies the
 * parsed records into five per-type lists of SingleData. Each formatData call clears all five
 * lists and fills them only if the parse succeeds. The native object is created in the constructor
 * and freed in finalize.
 */
package com.zalmevex.mapview.cobject;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class MapData extends MapCObject
{
	public class SingleData
	{
		public int id;
		public int type;
		public float width;
		public float height;
		public ByteBuffer pointData;
		public ByteBuffer color;
		public ByteBuffer other;
		public ByteBuffer name;
	};
	public long version;
	public double[] mapBound;
	public double[] mapRegion;
	private int objectPtr;
	
	/**
	 * Type codes passed to getSingleDatas to choose which records land in each list.
	 */
	private int SINGLE_TYPE_UNKNOWN = -1;
	private int SINGLE_TYPE_POLYGON = 0;
	private int SINGLE_TYPE_LINE = 1;
	private int SINGLE_TYPE_POINT = 2;
	private int SINGLE_TYPE_MODEL = 3;
	public ArrayList<SingleData> lineDatas = new ArrayList<SingleData>();
	public ArrayList<SingleData> polygonDatas = new ArrayList<SingleData>();
	public ArrayList<SingleData> modelDatas = new ArrayList<SingleData>();
	public ArrayList<SingleData> pointDatas = new ArrayList<SingleData>();
	public ArrayList<SingleData> unknowDatas = new ArrayList<SingleData>();
	
	public boolean formatData(String path)
	{
		// Encodes the path with the platform default charset and appends a zero byte, so "a.bin"
		// becomes 6 bytes ending in 0, a terminated string for native code.
		byte[] pathbytetem = path.getBytes();
		byte[] pathbytes = new byte[pathbytetem.length + 1];
		for (int i = 0; i < pathbytetem.length; ++i)
		{
			pathbytes[i] = pathbytetem[i];
		}
		pathbytes[pathbytetem.length] = 0;
		boolean ret =  formatData(objectPtr, pathbytes);
		// The lists are cleared even when parsing fails, so a failed load leaves them all empty.
		lineDatas.clear();
		polygonDatas.clear();
		modelDatas.clear();
		pointDatas.clear();
		unknowDatas.clear();
		// Each loop passes the list's current size as the offset, so every call resumes after what
		// earlier calls put in the list; a loop stops when the result is not positive.
		if (ret)
		{
			while (getSingleDatas(this.objectPtr, this.polygonDatas, SINGLE_TYPE_POLYGON, this.polygonDatas.size()) > 0);
			while (getSingleDatas(this.objectPtr, this.unknowDatas, SINGLE_TYPE_UNKNOWN, this.unknowDatas.size()) > 0);
			while (getSingleDatas(this.objectPtr, this.lineDatas, SINGLE_TYPE_LINE, this.lineDatas.size()) > 0);
			while (getSingleDatas(this.objectPtr, this.modelDatas, SINGLE_TYPE_MODEL, this.modelDatas.size()) > 0);
			while (getSingleDatas(this.objectPtr, this.pointDatas, SINGLE_TYPE_POINT, this.pointDatas.size()) > 0);
		}
		return ret;
	}
	
	public boolean formatData(InputStream source)
	{
		boolean ret = formatDataFromInputStream(objectPtr, source);
		lineDatas.clear();
		polygonDatas.clear();
		modelDatas.clear();
		pointDatas.clear();
		unknowDatas.clear();
		// Same collection order and loop rule as the path version.
		if (ret)
		{
			while (getSingleDatas(this.objectPtr, this.polygonDatas, SINGLE_TYPE_POLYGON, this.polygonDatas.size()) > 0);
			while (getSingleDatas(this.objectPtr, this.unknowDatas, SINGLE_TYPE_UNKNOWN, this.unknowDatas.size()) > 0);
			while (getSingleDatas(this.objectPtr, this.lineDatas, SINGLE_TYPE_LINE, this.lineDatas.size()) > 0);
			while (getSingleDatas(this.objectPtr, this.modelDatas, SINGLE_TYPE_MODEL, this.modelDatas.size()) > 0);
			while (getSingleDatas(this.objectPtr, this.pointDatas, SINGLE_TYPE_POINT, this.pointDatas.size()) > 0);
		}
		return ret;
	}
	
	public MapData()
	{
		objectPtr = newObject();
	}

	protected void finalize() throws Throwable
	{
		deleteObject(objectPtr);
		super.finalize();
	}

	private native int newObject();
	private native void deleteObject(int objectPtr);
	private native int getSingleDatas(int objectPtr, ArrayList<SingleData> datas, int type, int offset);
	private native boolean formatData(int objectPtr, byte[] path);
	private native boolean formatDataFromInputStream(int objectPtr, InputStream source);
}
