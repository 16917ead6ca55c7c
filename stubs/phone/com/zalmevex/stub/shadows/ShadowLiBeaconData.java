/* Stand-in for the natives of com.zalmevex.bluetooth.cobject.LiBeaconData: one beacon record in FingerprintStore. */
package com.zalmevex.stub.shadows;

import com.zalmevex.bluetooth.cobject.LiBeaconData;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LiBeaconData.class)
public class ShadowLiBeaconData {

    @Implementation
    protected static int newIBeacon(int major, int minor, int rssi) {
        FingerprintStore.Beacon b = new FingerprintStore.Beacon();
        b.major = major;
        b.minor = minor;
        b.rssi = rssi;
        return FingerprintStore.put(b);
    }

    /** The array is {major, minor, rssi}, as iBeacon.getIntData gives it. */
    @Implementation
    protected static int newIBeacon(int[] data) {
        return newIBeacon(data[0], data[1], data[2]);
    }

    @Implementation
    protected static void setData(int beacon, int[] data) {
        FingerprintStore.Beacon b = FingerprintStore.get(beacon);
        b.major = data[0];
        b.minor = data[1];
        b.rssi = data[2];
    }

    @Implementation
    protected static int getMajor(int beacon) {
        return FingerprintStore.<FingerprintStore.Beacon>get(beacon).major;
    }

    @Implementation
    protected static int getMinor(int beacon) {
        return FingerprintStore.<FingerprintStore.Beacon>get(beacon).minor;
    }

    @Implementation
    protected static int getRssi(int beacon) {
        return FingerprintStore.<FingerprintStore.Beacon>get(beacon).rssi;
    }

    @Implementation
    protected static int copyConstructor(int beacon) {
        FingerprintStore.Beacon b = FingerprintStore.get(beacon);
        return newIBeacon(b.major, b.minor, b.rssi);
    }

    @Implementation
    protected static void deleteIBeacon(int beacon) {
        FingerprintStore.release(beacon);
    }
}
