/*
 * Finds a route across guide roads held by a native object. Start and end keys are resolved to
 * indices, native code computes from the start point and then adds the end point, and each result
 * road becomes a Road with its points, data keys and action decoded as text. The first failure in
 * any of these steps makes the whole result null, except a failed action decode.
 */
package com.zalmevex.mapview.cobject;

import java.util.ArrayList;

public class MapGuidRoadGroup extends MapCObject
{
	public class Road
	{
		public double[] points;
		public String action;
		public String dataKeys;
	}
	
	/**
	 * The constructor's charSet argument goes only to native code, so Java decoding here always
	 * uses GBK.
	 */
	private String charSet = "GBK";
	private int mapGuidRoadGroupPtr;
	
	public MapGuidRoadGroup(String charSet, String sourcePath)
	{
		mapGuidRoadGroupPtr = newMapGuidRoadGroup(charSet, sourcePath);
	}
	
	protected void finalize() throws Throwable
	{
		deleteGuidRoadGroup(mapGuidRoadGroupPtr);
		super.finalize();
	}
	
	
	public boolean readFromFile()
	{
		return readFromFile(mapGuidRoadGroupPtr);
	}
	
	public ArrayList<Road> calculate(String startKey, double[] startLonlat, String endKey, double[] endLonlat)
	{
		int startIndex = getGuidRoadIndex(mapGuidRoadGroupPtr, startKey);
		int endIndex = getGuidRoadIndex(mapGuidRoadGroupPtr, endKey);
		// A negative index means the key was not found.
		if (startIndex < 0 || endIndex < 0)
		{
			return null;
		}
		if (!calculateResultTabelWithStartPoint(mapGuidRoadGroupPtr, startIndex, startLonlat))
		{
			return null;
		}
		if (!inflateResultWithEndPoint(mapGuidRoadGroupPtr, endIndex, endLonlat))
		{
			return null;
		}
		int[] resultIndices = getResultGuidRoadIndices(mapGuidRoadGroupPtr);
		if (resultIndices == null)
		{
			return null;
		}
		ArrayList<Road> roads = new ArrayList<Road>();
		for (int i = 0; i < resultIndices.length; ++i)
		{
			int[] pointIndices = getReusltPointIndicesWithResultIndex(mapGuidRoadGroupPtr, i);
			// The first road gets two leading slots for the start lon/lat, with offset 2 so native
			// points land after them, and the last road gets two trailing slots for the end.
			// Example: one road with 3 point indices gives 3*2+4 = 10 values, with the start at
			// 0-1, native points at 2-7 and the end at 8-9.
			int offset = 0, plus = 0;
			if (i == 0)
			{
				plus += 2;
				offset = 2;
			}
			if (i == resultIndices.length - 1)
			{
				plus += 2;
			}
			Road newroad = new Road();
			newroad.points = new double[pointIndices.length * 2 + plus];
			if (i == 0)
			{
				newroad.points[0] = startLonlat[0];
				newroad.points[1] = startLonlat[1];
			}
			if (i == resultIndices.length - 1)
			{
				newroad.points[newroad.points.length - 2] = endLonlat[0];
				newroad.points[newroad.points.length - 1] = endLonlat[1];
			}
			if (!getPointsByIndices(mapGuidRoadGroupPtr, newroad.points, offset, resultIndices[i], pointIndices))
			{
				return null;
			}
			byte[] bdataKeys = getDataKeysByMapGuidRoadIndex(mapGuidRoadGroupPtr, resultIndices[i]);
			if (bdataKeys != null)
			{
				try 
				{
					// A decode failure here makes the whole route null.
					newroad.dataKeys = new String(bdataKeys, charSet);
				}
				catch (Exception e) 
				{
					e.printStackTrace();
					return null;
				}
			}
			byte[] b = getReusltGuidRoadActionWithResultIndex(mapGuidRoadGroupPtr, i);
			if (b != null)
			{
				try 
				{
					// A decode failure here only prints the stack trace and leaves action null.
					newroad.action = new String(b, charSet);
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
			roads.add(newroad);
		}
		return roads;
	}
	
	private native int newMapGuidRoadGroup(String charSet, String sourcePath);
	private native void deleteGuidRoadGroup(int ptr);
	private native boolean readFromFile(int ptr);
	private native int getGuidRoadIndex(int ptr, String key);
	private native boolean calculateResultTabelWithStartPoint(int ptr, int index, double[] lonlat);
	private native boolean inflateResultWithEndPoint(int ptr, int index, double[] lonlat);
	private native int[] getResultGuidRoadIndices(int ptr);
	private native boolean getPointsByIndices(int ptr, double[] points, int offset,  int index, int[] pointsIndices);
	private native byte[] getDataKeysByMapGuidRoadIndex(int ptr, int index);
	private native int[] getReusltPointIndicesWithResultIndex(int ptr, int index);
	private native byte[] getReusltGuidRoadActionWithResultIndex(int ptr, int index);
}
