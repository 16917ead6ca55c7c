/*
 * Stand-in for the natives of com.zalmevex.bluetooth.cobject.Match: the nearest print of a group to
 * a scan (FingerprintStore.nearest) and how much of a scan a group's label holds.
 */
package com.zalmevex.stub.shadows;

import com.zalmevex.bluetooth.cobject.Match;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Map;

@Implements(Match.class)
public class ShadowMatch {

    /** Share of the scanned beacons found in the label (sorted beacon ids). */
    @Implementation
    protected static float getContainBeaconsDegree(int[] beacons, int[] labels) {
        if (labels == null || beacons.length == 0) {
            return 0f;
        }
        Map<Long, Integer> scan = FingerprintStore.beaconPrint(beacons);
        int found = 0;
        for (Long id : scan.keySet()) {
            if (Arrays.binarySearch(labels, id.intValue()) >= 0) {
                found++;
            }
        }
        return (float) found / scan.size();
    }

    @Implementation
    protected static int getMatchResult(int[] beacons, int group) {
        FingerprintStore.Result r = FingerprintStore.nearest(FingerprintStore.get(group), FingerprintStore.beaconPrint(beacons));
        return r == null ? 0 : FingerprintStore.put(r);
    }

    @Implementation
    protected static void deleteMatchResult(int match) {
        FingerprintStore.release(match);
    }

    @Implementation
    protected static double getLongitude(int match) {
        return FingerprintStore.<FingerprintStore.Result>get(match).lon;
    }

    @Implementation
    protected static double getLatitude(int match) {
        return FingerprintStore.<FingerprintStore.Result>get(match).lat;
    }

    @Implementation
    protected static float getMatchRate(int match) {
        return FingerprintStore.<FingerprintStore.Result>get(match).rate;
    }

    @Implementation
    protected static float getDistance(int match) {
        return FingerprintStore.<FingerprintStore.Result>get(match).distance;
    }

    @Implementation
    protected static byte[] getKey(int match) {
        String key = FingerprintStore.<FingerprintStore.Result>get(match).key;
        return key == null ? null : key.getBytes(Charset.forName("GBK"));
    }
}
