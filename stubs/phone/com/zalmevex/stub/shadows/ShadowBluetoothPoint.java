/* Stand-in for the natives of com.zalmevex.bluetooth.cobject.BluetoothPoint: a point and its prints in FingerprintStore. */
package com.zalmevex.stub.shadows;

import com.zalmevex.bluetooth.cobject.BluetoothPoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BluetoothPoint.class)
public class ShadowBluetoothPoint {

    @Implementation
    protected static int getPoint() {
        return FingerprintStore.put(new FingerprintStore.Point());
    }

    @Implementation
    protected static void releasePoint(int point) {
        FingerprintStore.release(point);
    }

    @Implementation
    protected static void setLongLatitude(int point, double lon, double lat) {
        FingerprintStore.Point p = FingerprintStore.get(point);
        p.lon = lon;
        p.lat = lat;
    }

    @Implementation
    protected static double[] getLongLatitude(int point) {
        FingerprintStore.Point p = FingerprintStore.get(point);
        return new double[]{p.lon, p.lat};
    }

    /** One print: the beacon records of one scan at this point. */
    @Implementation
    protected static void addIBeaconGroup(int point, int[] beacons) {
        FingerprintStore.<FingerprintStore.Point>get(point).prints.add(FingerprintStore.beaconPrint(beacons));
    }

    @Implementation
    protected static int getIbeaconGroupCount(int point) {
        return FingerprintStore.<FingerprintStore.Point>get(point).prints.size();
    }
}
