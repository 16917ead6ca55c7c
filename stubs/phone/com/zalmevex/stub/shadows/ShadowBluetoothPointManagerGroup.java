/*
 * Stand-in for the natives of com.zalmevex.bluetooth.cobject.BluetoothPointManagerGroup: a keyed
 * list of managers in FingerprintStore, its label (the sorted beacon ids, major<<16|minor, of all
 * its prints) and its stream in FingerprintStore's text format.
 */
package com.zalmevex.stub.shadows;

import com.zalmevex.bluetooth.cobject.BluetoothPointManagerGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

@Implements(BluetoothPointManagerGroup.class)
public class ShadowBluetoothPointManagerGroup {

    @Implementation
    protected static int getGroup() {
        return FingerprintStore.put(new FingerprintStore.Group());
    }

    @Implementation
    protected static void releaseGroup(int group) {
        FingerprintStore.release(group);
    }

    @Implementation
    protected static void setKey(int group, byte[] key) {
        FingerprintStore.<FingerprintStore.Group>get(group).key = new String(key, ShadowBluetoothPointManager.GBK);
    }

    @Implementation
    protected static byte[] getKey(int group) {
        String key = FingerprintStore.<FingerprintStore.Group>get(group).key;
        return key == null ? null : key.getBytes(ShadowBluetoothPointManager.GBK);
    }

    @Implementation
    protected static int getKeyLength(int group) {
        byte[] key = getKey(group);
        return key == null ? 0 : key.length;
    }

    @Implementation
    protected static int[] getLabel(int group) {
        return FingerprintStore.allIds(FingerprintStore.get(group)).stream().mapToInt(Long::intValue).sorted().toArray();
    }

    @Implementation
    protected static void addManger(int group, int manager) {
        FingerprintStore.<FingerprintStore.Group>get(group).managers.add(FingerprintStore.get(manager));
    }

    @Implementation
    protected static int getManger(int group, int index) {
        return FingerprintStore.put(FingerprintStore.<FingerprintStore.Group>get(group).managers.get(index));
    }

    @Implementation
    protected static int getManagerCount(int group) {
        return FingerprintStore.<FingerprintStore.Group>get(group).managers.size();
    }

    @Implementation
    protected static int getAllPointsCount(int group) {
        return FingerprintStore.pointCount(FingerprintStore.get(group));
    }

    @Implementation
    protected static int writeToStream(int group, OutputStream os) {
        try {
            byte[] text = FingerprintStore.write(FingerprintStore.get(group), true).getBytes(StandardCharsets.UTF_8);
            os.write(text);
            return text.length;
        } catch (IOException e) {
            return -1;
        }
    }

    @Implementation
    protected static int readFromStream(int group, InputStream is) {
        try {
            String text = FingerprintStore.readAll(is);
            FingerprintStore.read(FingerprintStore.get(group), text, true);
            return text.length();
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }
}
