/*
 * Part of the phone stand-in: sets the device up as a phone is (BLE feature, the manifest's
 * permissions granted, location and GPS on, WiFi scan results an empty list, a scan request that is
 * throttled instead of broadcasting at once) and feeds the readings of the file given with
 * -Dreadings=<file>. Lines "<ms> gps <lat> <lon>", "<ms> ble <address> <major> <minor> <rssi>",
 * "<ms> wifi <bssid>/<level> ...", "<ms> gps|ble|wifi off"; '#' starts a comment. From its offset
 * (ms after the start) a reading holds until the next line of its source: a GPS fix every 2.5 s,
 * each beacon heard and the WiFi scan refreshed every second (levels moved 2 dB, as live scans
 * differ). Bluetooth and WiFi are switched on only when the file has lines for them.
 */
package com.zalmevex.stub.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

public final class Readings {
    /** A scan request throttled (Android 9+): the app asks in a tight loop; no broadcast each time. */
    @Implements(WifiManager.class)
    public static class ThrottledWifi extends ShadowWifiManager {
        /**
         * Every scan request here returns false and no broadcast follows. On Android 9 and later,
         * a real phone accepts a few requests within its throttle window and returns true for
         * those.
         */
        @Implementation
        @Override
        protected boolean startScan() {
            return false;
        }
    }

    private final List<String[]> lines = new ArrayList<>();
    private final LocationManager gps;
    private final BluetoothAdapter bt;
    private final WifiManager wifi;
    private final long start = SystemClock.uptimeMillis();
    private final Map<String, int[]> beacons = new LinkedHashMap<>();
    private double[] fix;
    private String[] scan;
    private int next;
    private long gpsAt, bleAt, wifiAt;
    private int ticks;

    Readings(Application app, String file) throws Exception {
        PackageManager pm = app.getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        gps = app.getSystemService(LocationManager.class);
        shadowOf(gps).setLocationEnabled(true);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        bt = app.getSystemService(BluetoothManager.class).getAdapter();
        wifi = app.getSystemService(WifiManager.class);
        shadowOf(wifi).setScanResults(new ArrayList<>());
        if (file != null && !file.isEmpty()) {
            for (String line : Files.readAllLines(Paths.get(file))) {
                String[] f = line.replaceAll("#.*", "").trim().split("\\s+");
                if (f.length > 2) {
                    lines.add(f);
                }
            }
            lines.sort((a, b) -> Long.compare(Long.parseLong(a[0]), Long.parseLong(b[0])));
        }
        shadowOf(bt).setEnabled(lines.stream().anyMatch(f -> f[1].equals("ble")));
        wifi.setWifiEnabled(lines.stream().anyMatch(f -> f[1].equals("wifi")));
    }

    /** Takes the lines now due, then sends each source's reading when its interval has passed. */
    void feed() {
        long now = SystemClock.uptimeMillis();
        for (; next < lines.size() && Long.parseLong(lines.get(next)[0]) <= now - start; next++) {
            String[] f = lines.get(next);
            boolean off = f[2].equals("off");
            if (f[1].equals("gps")) {
                fix = off ? null : new double[]{Double.parseDouble(f[2]), Double.parseDouble(f[3])};
            } else if (f[1].equals("ble") && off) {
                beacons.clear();
            } else if (f[1].equals("ble")) {
                beacons.put(f[2], new int[]{Integer.parseInt(f[3]), Integer.parseInt(f[4]), Integer.parseInt(f[5])});
            } else if (f[1].equals("wifi")) {
                scan = off ? null : f;
            } else {
                throw new IllegalArgumentException("readings: unknown source in " + String.join(" ", f));
            }
        }
        if (fix != null && now - gpsAt >= 2500) {
            gpsAt = now;
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(fix[0]);
            location.setLongitude(fix[1]);
            // Every fix reports a fixed 5 m accuracy, while a real GPS reports a value that
            // changes from fix to fix.
            location.setAccuracy(5);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(gps).simulateLocation(location);
        }
        if (!beacons.isEmpty() && now - bleAt >= 1000 && bt.getBluetoothLeScanner() != null) {
            bleAt = now;
            beacons.forEach(this::advertise);
        }
        if (now - wifiAt >= 1000) {
            wifiAt = now;
            List<android.net.wifi.ScanResult> results = new ArrayList<>();
            for (int i = 2; scan != null && i < scan.length; i++) {
                android.net.wifi.ScanResult r = new android.net.wifi.ScanResult();
                String[] ap = scan[i].split("/");
                r.BSSID = ap[0];
                // Every access point gets the SSID "campus" here, while a real scan reports each
                // network's own name.
                r.SSID = "campus";
                r.level = Integer.parseInt(ap[1]) + ((ticks + i) % 2 == 0 ? 2 : -2);
                r.timestamp = SystemClock.elapsedRealtime() * 1000;
                results.add(r);
            }
            ticks++;
            shadowOf(wifi).setScanResults(results);
        }
    }

    /** One iBeacon advertisement (flags, then Apple's manufacturer data) to every scan callback the app holds. */
    private void advertise(String address, int[] beacon) {
        byte[] adv = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, adv, 0, head.length);
        adv[25] = (byte) (beacon[0] >> 8);
        adv[26] = (byte) beacon[0];
        adv[27] = (byte) (beacon[1] >> 8);
        adv[28] = (byte) beacon[1];
        adv[29] = (byte) -59;
        ScanResult result = new ScanResult(bt.getRemoteDevice(address), ScanRecord.parseFromBytes(adv), beacon[2],
                SystemClock.elapsedRealtimeNanos());
        for (ScanCallback callback : shadowOf(bt.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }
}
