/*
 * Java handle on a native set of sample points under one key; every public method forwards the
 * handle to a native call. addNewWifiPoint builds the point, loads its fingerprints, then
 * registers its handle with this set.
 */
package com.zalmevex.wifilocation.cobject;

import java.util.ArrayList;

public class WifiPointManager extends WifiCObject{
	
	WifiPointManager(String Key) {
		wifiPointManagerPtr = newWifiPointManager(Key);
	}
	
	/**
	 * Wraps an existing native set without creating one; WifiPointManagerGroup uses this for
	 * handles it returns.
	 */
	WifiPointManager(int Ptr) {
		wifiPointManagerPtr = Ptr;
	}
	

	int wifiPointManagerPtr;

	private static native int newWifiPointManager(String key);
	private static native int addWifiPoint(int wifiPointManagerPtr,int wifiPointPtr);
	private static native boolean removeWifiPoint(int wifiPointManagerPtr,int index);
	private static native double[] getALLWifiPointLonlat(int wifiPointManagerPtr);
	private static native int getWifiPointWifiPrintCount(int wifiPointManagerPtr,int index);

	/**
	 *
	 * @param longitude 该Wifi点的经度
	 * @param latitude 该wifi点的纬度
	 * @param wifiPrints 改wifi点的指纹
	 *
	 * 向该场景中添加一个测试点，与输入的坐标相结合形成数据。
	 */
	public void addNewWifiPoint(double longitude,double latitude,ArrayList<long[]> wifiPrints){
		WifiPoint wp = new WifiPoint(longitude, latitude);
		wp.addWifiPrintsToWifiPoint(wifiPrints);
		addWifiPoint(wifiPointManagerPtr, wp.wifiPointPtr);
	}

	/**
	 *
	 * @return 该模型包含的WifiPoint的经纬度的一维封装，每一个点会有两个double，偶地址经度，基地址纬度，因此如果要得到点的数量，用长度除以2。
	 */
	public double[] getALLWifiPointLonlat(){
		return getALLWifiPointLonlat(wifiPointManagerPtr);
	}

	/**
	 *
	 * @param index wifi采样点的位置
	 * @return wifi指纹的数量
	 */
	public int getWifiPointWifiPrintCount(int index){
		return getWifiPointWifiPrintCount(wifiPointManagerPtr, index);
	}

	public boolean removeWifiPoint(int index){
		return removeWifiPoint(wifiPointManagerPtr, index);
	}
	
}
