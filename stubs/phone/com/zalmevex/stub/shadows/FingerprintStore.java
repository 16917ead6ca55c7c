/*
 * Stand-in for the memory of the native fingerprint libraries behind com.zalmevex.bluetooth.cobject
 * and com.zalmevex.wifilocation.cobject: objects addressed by int handles (beacon records, points
 * with their prints, managers, groups, match results), their streams in a plain text format and the
 * nearest-print match. A print maps an id (BLE: major<<16|minor; WiFi: the 48-bit BSSID) to a level.
 *
 * Stream format, one line each:  group <key> / manager <key> / point <lon> <lat> / print <id>/<level> ...
 * with ids written as major:minor (BLE) or aa:bb:cc:dd:ee:ff (WiFi).
 */
package com.zalmevex.stub.shadows;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class FingerprintStore {

    /** Level counted for an id missing from one of two compared prints. */
    static final int MISSING = -100;

    static final class Beacon {
        int major, minor, rssi;
    }

    static final class Point {
        double lon, lat;
        final List<Map<Long, Integer>> prints = new ArrayList<>();
    }

    static final class Manager {
        String key;
        final List<Point> points = new ArrayList<>();
    }

    static final class Group {
        String key;
        final List<Manager> managers = new ArrayList<>();
    }

    static final class Result {
        double lon, lat;
        float rate, distance;
        String key;
        int prints;
    }

    private static final Map<Integer, Object> HEAP = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT = new AtomicInteger(1);

    private FingerprintStore() {
    }

    static int put(Object o) {
        int handle = NEXT.getAndIncrement();
        HEAP.put(handle, o);
        return handle;
    }

    @SuppressWarnings("unchecked")
    static <T> T get(int handle) {
        return (T) HEAP.get(handle);
    }

    static void release(int handle) {
        HEAP.remove(handle);
    }

    static long beaconId(int major, int minor) {
        return ((long) major << 16) | minor;
    }

    static Map<Long, Integer> beaconPrint(int[] beaconHandles) {
        Map<Long, Integer> print = new LinkedHashMap<>();
        for (int h : beaconHandles) {
            Beacon b = get(h);
            if (b != null) {
                print.put(beaconId(b.major, b.minor), b.rssi);
            }
        }
        return print;
    }

    /** WiFi print longs: BSSID in the low 48 bits, level in the high 16 (WifiCObject.getWifiWithLevel). */
    static Map<Long, Integer> wifiPrint(long[] wifis) {
        Map<Long, Integer> print = new LinkedHashMap<>();
        for (long w : wifis) {
            print.put(w & 0xFFFFFFFFFFFFL, (int) (w >> 48));
        }
        return print;
    }

    static TreeSet<Long> allIds(Group group) {
        TreeSet<Long> ids = new TreeSet<>();
        for (Manager m : group.managers) {
            for (Point p : m.points) {
                for (Map<Long, Integer> print : p.prints) {
                    ids.addAll(print.keySet());
                }
            }
        }
        return ids;
    }

    static int pointCount(Group group) {
        int n = 0;
        for (Manager m : group.managers) {
            n += m.points.size();
        }
        return n;
    }

    /** Root-mean-square level difference over the ids of either print. */
    static double distance(Map<Long, Integer> a, Map<Long, Integer> b) {
        TreeSet<Long> union = new TreeSet<>(a.keySet());
        union.addAll(b.keySet());
        double sum = 0;
        for (Long id : union) {
            double d = a.getOrDefault(id, MISSING) - b.getOrDefault(id, MISSING);
            sum += d * d;
        }
        return union.isEmpty() ? Double.MAX_VALUE : Math.sqrt(sum / union.size());
    }

    /** Share of the ids of either print that both hold. */
    static float overlap(Map<Long, Integer> a, Map<Long, Integer> b) {
        TreeSet<Long> union = new TreeSet<>(a.keySet());
        union.addAll(b.keySet());
        int common = 0;
        for (Long id : a.keySet()) {
            if (b.containsKey(id)) {
                common++;
            }
        }
        return union.isEmpty() ? 0f : (float) common / union.size();
    }

    /** The point of the group holding the print nearest to the scan; null for an empty group. */
    static Result nearest(Group group, Map<Long, Integer> scan) {
        Result best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Manager m : group.managers) {
            for (Point p : m.points) {
                for (Map<Long, Integer> print : p.prints) {
                    double d = distance(scan, print);
                    if (best == null || d < bestDistance) {
                        bestDistance = d;
                        best = new Result();
                        best.lon = p.lon;
                        best.lat = p.lat;
                        best.key = m.key;
                        best.prints = p.prints.size();
                        best.distance = (float) d;
                        best.rate = overlap(scan, print);
                    }
                }
            }
        }
        return best;
    }

    static String write(Group group, boolean ble) {
        StringBuilder sb = new StringBuilder();
        if (group.key != null) {
            sb.append("group ").append(group.key).append('\n');
        }
        for (Manager m : group.managers) {
            sb.append("manager ").append(m.key).append('\n');
            for (Point p : m.points) {
                sb.append("point ").append(p.lon).append(' ').append(p.lat).append('\n');
                for (Map<Long, Integer> print : p.prints) {
                    sb.append("print");
                    for (Map.Entry<Long, Integer> e : print.entrySet()) {
                        sb.append(' ').append(idText(e.getKey(), ble)).append('/').append(e.getValue());
                    }
                    sb.append('\n');
                }
            }
        }
        return sb.toString();
    }

    /** Replaces the group's managers (and key, when the text names one) with the text's. */
    static void read(Group group, String text, boolean ble) {
        group.managers.clear();
        Manager manager = null;
        Point point = null;
        for (String line : text.split("\n")) {
            String[] f = line.trim().split("\\s+");
            switch (f[0]) {
                case "group":
                    group.key = f[1];
                    break;
                case "manager":
                    manager = new Manager();
                    manager.key = f[1];
                    group.managers.add(manager);
                    break;
                case "point":
                    point = new Point();
                    point.lon = Double.parseDouble(f[1]);
                    point.lat = Double.parseDouble(f[2]);
                    manager.points.add(point);
                    break;
                case "print":
                    Map<Long, Integer> print = new LinkedHashMap<>();
                    for (int i = 1; i < f.length; i++) {
                        String[] idLevel = f[i].split("/");
                        print.put(parseId(idLevel[0], ble), Integer.parseInt(idLevel[1]));
                    }
                    point.prints.add(print);
                    break;
                default:
                    break;
            }
        }
    }

    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static String idText(long id, boolean ble) {
        if (ble) {
            return (id >> 16) + ":" + (id & 0xFFFF);
        }
        StringBuilder sb = new StringBuilder();
        for (int shift = 40; shift >= 0; shift -= 8) {
            sb.append(String.format("%02x", (id >> shift) & 0xFF)).append(shift > 0 ? ":" : "");
        }
        return sb.toString();
    }

    static long parseId(String text, boolean ble) {
        if (ble) {
            String[] mm = text.split(":");
            return beaconId(Integer.parseInt(mm[0]), Integer.parseInt(mm[1]));
        }
        return Long.parseLong(text.replace(":", ""), 16);
    }
}
