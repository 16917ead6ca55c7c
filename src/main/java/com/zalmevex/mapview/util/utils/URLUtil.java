/*
 * Builds request URLs by joining rootURL, an endpoint name, the caller's values as given, and
 * getSkeyParam's output. rootURL is a shared mutable static, so it must be assigned before URLs
 * are built, and any change affects every later call. Both navigation methods log the exact URL
 * they return.
 */
package com.zalmevex.mapview.util.utils;

import android.util.Log;

public class URLUtil {
    /**
     * This is the shared prefix for every endpoint built below.
     */
    public static String rootURL = "";

    public static String getSkeyParam() {
        return "";
    }

    public static String getGuidRoadURL(String start, String end) {
        return rootURL + "map_searchRoad?start=" + start + "&end=" + end + "&roadType=1&" + getSkeyParam();
    }

    public static String getBerthStateURL(String carparkID, String floorID) {
        return rootURL + "berthShare_enableBerth?carparkid=" + carparkID + "&floorid=" + floorID + "&" + getSkeyParam();
    }
    public static String getNavigationRoadURL(String carparkID) {
        Log.i("info", rootURL +   "appMap_getMapNavigation?zoneid=" + carparkID + "&" + getSkeyParam());
        return rootURL +   "appMap_getMapNavigation?zoneid=" + carparkID + "&" + getSkeyParam();
    }
    public static String getNavigationRoadVersionURL(String carparkID) {
        Log.i("info", rootURL + "appMap_getNavigationVersion?zoneid=" + carparkID + getSkeyParam());
        return rootURL + "appMap_getNavigationVersion?zoneid=" + carparkID + getSkeyParam();
    }
    public static String getCarParkListURL() {
        return rootURL + "carpark_getAll?" + getSkeyParam();
    }
    public static String getCarParkListURLZip() {
        return rootURL + "parkdata?" + getSkeyParam();
    }
    public static String getCarParkListVersionURL() {
        return rootURL + "carpark_getVersion?" + getSkeyParam();
    }
}
