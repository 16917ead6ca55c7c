/* Stand-in for the natives of com.zalmevex.wifilocation.cobject.WifiPointManager: a keyed list of points in FingerprintStore. */
package com.zalmevex.stub.shadows;

import com.zalmevex.wifilocation.cobject.WifiPointManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

@Implements(WifiPointManager.class)
public class ShadowWifiPointManager {

    @Implementation
    protected static int newWifiPointManager(String key) {
        FingerprintStore.Manager m = new FingerprintStore.Manager();
        m.key = key;
        return FingerprintStore.put(m);
    }

    @Implementation
    protected static int addWifiPoint(int manager, int point) {
        List<FingerprintStore.Point> points = FingerprintStore.<FingerprintStore.Manager>get(manager).points;
        points.add(FingerprintStore.get(point));
        return points.size() - 1;
    }

    @Implementation
    protected static boolean removeWifiPoint(int manager, int index) {
        List<FingerprintStore.Point> points = FingerprintStore.<FingerprintStore.Manager>get(manager).points;
        if (index < 0 || index >= points.size()) {
            return false;
        }
        points.remove(index);
        return true;
    }

    @Implementation
    protected static double[] getALLWifiPointLonlat(int manager) {
        List<FingerprintStore.Point> points = FingerprintStore.<FingerprintStore.Manager>get(manager).points;
        double[] lonlat = new double[points.size() * 2];
        for (int i = 0; i < points.size(); i++) {
            lonlat[2 * i] = points.get(i).lon;
            lonlat[2 * i + 1] = points.get(i).lat;
        }
        return lonlat;
    }

    @Implementation
    protected static int getWifiPointWifiPrintCount(int manager, int index) {
        return FingerprintStore.<FingerprintStore.Manager>get(manager).points.get(index).prints.size();
    }
}
