/*
 * Pushes hand-built iBeacon batches straight into CollectBeacons' scBack callback and records the
 * code its delegate gets after each batch. It checks the merged beacons while collecting, the code
 * sent once collection has stopped, and that a restart begins empty.
 */
package com.zalmevex.bluetooth.ibeacon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.zalmevex.bluetooth.cobject.LiBeaconData;
import com.zalmevex.bluetooth.ibeacon.iBeaconClass.iBeacon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The scan batches BeaconSearch hands on, gathered per major/minor with their mean signal. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CollectBeaconsTest {
    /**
     * Codes handed to the delegate, in call order; the test reads them by position.
     */
    private final List<Integer> codes = new ArrayList<>();

    /**
     * Reads the varargs as (minor, rssi) pairs, so the count must be even; every beacon gets major
     * 10001 and an address ending in its minor.
     */
    private static ArrayList<iBeacon> batch(int... minorRssi) {
        ArrayList<iBeacon> batch = new ArrayList<>();
        for (int i = 0; i < minorRssi.length; i += 2) {
            iBeacon b = new iBeacon();
            b.bluetoothAddress = "C0:00:00:00:00:0" + minorRssi[i];
            b.major = 10001;
            b.minor = minorRssi[i];
            b.rssi = minorRssi[i + 1];
            batch.add(b);
        }
        return batch;
    }

    @Test
    public void gathersBeaconsWhileCollectingOnly() {
        CollectBeacons collect = new CollectBeacons();
        collect.delegate = (code, beacons) -> codes.add(code);
        collect.startCollect();
        collect.scBack.onGetBeaconSeaarchResult(batch(1, -60, 2, -70));
        collect.scBack.onGetBeaconSeaarchResult(batch(2, -73, 3, -80, 1, -62));
        collect.scBack.onGetBeaconSeaarchResult(batch(1, -65));
        // The codes 2, 3, 3 equal the number of distinct minors gathered after each batch.
        assertEquals(List.of(2, 3, 3), codes);
        List<String> got = new ArrayList<>();
        for (LiBeaconData b : collect.getCollectedBeacons()) {
            got.add(b.getMajor() + "/" + b.getMinor() + ":" + b.getRssi());
        }
        // Expected signals are the means cut to whole numbers: minor 2 saw -70 and -73, a mean of
        // -71.5 shown as -71; minor 1 saw -60, -62 and -65, a mean of -62.3 shown as -62.
        assertArrayEquals(new String[] {"10001/1:-62", "10001/2:-71", "10001/3:-80"}, got.toArray());

        collect.stopCollect();
        // A batch that arrives after stopCollect still reaches the delegate, now with code 0.
        collect.scBack.onGetBeaconSeaarchResult(batch(4, -50));
        assertEquals(0, (int) codes.get(3));
        collect.startCollect();
        // A restart drops everything gathered before.
        assertEquals(0, collect.getCollectedBeacons().length);
        collect.stopCollect();
    }
}
