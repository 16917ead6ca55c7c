/*
 * Creates a native sample point at a longitude and latitude, keeps its native handle as an int,
 * and passes each fingerprint array of a list to it in list order.
 */
package com.zalmevex.wifilocation.cobject;

import java.util.ArrayList;

class WifiPoint extends WifiCObject {

	WifiPoint(double longitude,double latitude) {
		wifiPointPtr = newWifiPoint(longitude, latitude);
	}

	int wifiPointPtr;
	private static native int newWifiPoint(double longitude,double latitude);
	private static native void addWifiPrintToWifiPoint(int wifiPointPtr,long []wifiPrint);

	void addWifiPrintsToWifiPoint(ArrayList<long[]> wifiPrints){
		for(int i=0;i<wifiPrints.size();i++){
			addWifiPrintToWifiPoint(wifiPointPtr, wifiPrints.get(i));
		}
	}
	

}
