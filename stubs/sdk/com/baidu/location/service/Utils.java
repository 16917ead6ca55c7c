// Stand-in for the Baidu location demo's Utils: great-circle distance in metres (haversine).
package com.baidu.location.service;

public class Utils {
    private static final double EARTH_RADIUS = 6378137.0;

    public static double GetDistance(double lat1, double lon1, double lat2, double lon2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = Math.toRadians(lon1) - Math.toRadians(lon2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        return Math.round(s * EARTH_RADIUS * 10000) / 10000.0;
    }
}
