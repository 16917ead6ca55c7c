/* Stand-in for the natives of com.zalmevex.bluetooth.cobject.BluetoothPointManager: a keyed list of points in FingerprintStore. */
package com.zalmevex.stub.shadows;

import com.zalmevex.bluetooth.cobject.BluetoothPointManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.Charset;

@Implements(BluetoothPointManager.class)
public class ShadowBluetoothPointManager {
    static final Charset GBK = Charset.forName("GBK");

    @Implementation
    protected static int getManger() {
        return FingerprintStore.put(new FingerprintStore.Manager());
    }

    @Implementation
    protected static void releaseManger(int manager) {
        FingerprintStore.release(manager);
    }

    @Implementation
    protected static void setKey(int manager, byte[] key) {
        FingerprintStore.<FingerprintStore.Manager>get(manager).key = new String(key, GBK);
    }

    @Implementation
    protected static byte[] getKey(int manager) {
        String key = FingerprintStore.<FingerprintStore.Manager>get(manager).key;
        return key == null ? null : key.getBytes(GBK);
    }

    @Implementation
    protected static int getKeyLength(int manager) {
        byte[] key = getKey(manager);
        return key == null ? 0 : key.length;
    }

    @Implementation
    protected static void addPoint(int manager, int point) {
        FingerprintStore.<FingerprintStore.Manager>get(manager).points.add(FingerprintStore.get(point));
    }

    @Implementation
    protected static int getPointCount(int manager) {
        return FingerprintStore.<FingerprintStore.Manager>get(manager).points.size();
    }

    /** A new handle on the manager's point; releasing it leaves the manager's point in place. */
    @Implementation
    protected static int getPoint(int manager, int index) {
        return FingerprintStore.put(FingerprintStore.<FingerprintStore.Manager>get(manager).points.get(index));
    }
}
