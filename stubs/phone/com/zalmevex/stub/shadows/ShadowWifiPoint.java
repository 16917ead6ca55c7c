/* Stand-in for the natives of com.zalmevex.wifilocation.cobject.WifiPoint: a point and its prints in FingerprintStore. */
package com.zalmevex.stub.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.zalmevex.wifilocation.cobject.WifiPoint")
public class ShadowWifiPoint {

    @Implementation
    protected static int newWifiPoint(double lon, double lat) {
        FingerprintStore.Point p = new FingerprintStore.Point();
        p.lon = lon;
        p.lat = lat;
        return FingerprintStore.put(p);
    }

    @Implementation
    protected static void addWifiPrintToWifiPoint(int point, long[] print) {
        FingerprintStore.<FingerprintStore.Point>get(point).prints.add(FingerprintStore.wifiPrint(print));
    }
}
