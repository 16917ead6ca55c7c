/*
 * Stand-in for the natives of com.zalmevex.wifilocation.cobject.WifiPointManagerGroup: a keyed list
 * of managers in FingerprintStore, its files in FingerprintStore's text format and the
 * nearest-print match (errorRange: the percentage of access points the scan and the print do not share).
 */
package com.zalmevex.stub.shadows;

import com.zalmevex.wifilocation.cobject.WifiPointManagerGroup;
import com.zalmevex.wifilocation.cobject.WifiPointManagerGroup.MatchResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@Implements(WifiPointManagerGroup.class)
public class ShadowWifiPointManagerGroup {

    @Implementation
    protected static int newWifiPointManagerGroup(String key) {
        FingerprintStore.Group g = new FingerprintStore.Group();
        g.key = key;
        return FingerprintStore.put(g);
    }

    @Implementation
    protected static void deleteWifiPointManagerGroup(int group) {
        FingerprintStore.release(group);
    }

    @Implementation
    protected static int addWifiPointManager(int group, int manager) {
        List<FingerprintStore.Manager> managers = FingerprintStore.<FingerprintStore.Group>get(group).managers;
        managers.add(FingerprintStore.get(manager));
        return managers.size() - 1;
    }

    @Implementation
    protected static boolean removeWifiPointManager(int group, int index) {
        List<FingerprintStore.Manager> managers = FingerprintStore.<FingerprintStore.Group>get(group).managers;
        if (index < 0 || index >= managers.size()) {
            return false;
        }
        managers.remove(index);
        return true;
    }

    @Implementation
    protected static int getWifiPointManagerPtr(int group, int index) {
        List<FingerprintStore.Manager> managers = FingerprintStore.<FingerprintStore.Group>get(group).managers;
        return index < 0 || index >= managers.size() ? 0 : FingerprintStore.put(managers.get(index));
    }

    @Implementation
    protected static MatchResult match(int group, long[] print) {
        FingerprintStore.Result r = FingerprintStore.nearest(FingerprintStore.get(group), FingerprintStore.wifiPrint(print));
        return r == null ? null : new MatchResult(r.lon, r.lat, r.prints, r.key, 100f * (1f - r.rate));
    }

    @Implementation
    protected static long[] getALLWifis(int group) {
        return FingerprintStore.allIds(FingerprintStore.get(group)).stream().mapToLong(Long::longValue).toArray();
    }

    @Implementation
    protected static String[] getALLKeys(int group) {
        return FingerprintStore.<FingerprintStore.Group>get(group).managers.stream().map(m -> m.key).toArray(String[]::new);
    }

    @Implementation
    protected static String getKey(int group) {
        return FingerprintStore.<FingerprintStore.Group>get(group).key;
    }

    @Implementation
    protected static boolean writeToFile(int group, String fileName) {
        try {
            Files.write(new File(fileName).toPath(), FingerprintStore.write(FingerprintStore.get(group), false).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Implementation
    protected static boolean readFromFile(int group, String fileName) {
        try {
            String text = new String(Files.readAllBytes(new File(fileName).toPath()), StandardCharsets.UTF_8);
            FingerprintStore.read(FingerprintStore.get(group), text, false);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
