/*
 * Tests location and location data code. One long scenario runs through the running service.
 * Another test sends uploads and version checks from the beacon and WiFi file managers to a local
 * HTTP server. A third reads WiFi index values from a stream that returns at most 4 bytes per
 * read. The last saves an empty beacon group. In the scenario, restart and feedUntilResult share
 * the gps, bt and wifi fields set at its start. tick keeps counting across calls, and its parity
 * alternates the WiFi levels.
 */
package com.zalmevex.chengduuniversity.service;

import static com.zalmevex.chengduuniversity.modules.search.activity.MapSearchActivityTest.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zalmevex.bluetooth.cobject.BluetoothPointManagerGroup;
import com.zalmevex.bluetooth.ibeacon.LocationFileManager;
import com.zalmevex.chengduuniversity.R;
import com.zalmevex.chengduuniversity.modules.search.activity.MapSearchActivity;
import com.zalmevex.chengduuniversity.modules.tab.MainTabAcitivity2;
import com.zalmevex.mapview.cobject.MapController;
import com.zalmevex.mapview.views.FloorMapView2;
import com.zalmevex.mixlocation.MixLocation;
import com.zalmevex.stub.phone.Readings;
import com.zalmevex.stub.server.CampusServer;
import com.zalmevex.wifilocation.WifiFileManager;
import com.zalmevex.wifilocation.cobject.StreamUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The three sources through MixLocation into LocationService.locationResult (the GPS fix on to
 * locate me on the 2D map), in one run because the location singletons (and BeaconSearch's
 * adapter) live for the whole process, as on a phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Readings.ThrottledWifi.class) // a WiFi scan request throttled, as on Android 9+
public class LocationServiceTest {
    /**
     * Set at the start of the scenario. feedUntilResult simulates fixes through this manager's
     * shadow.
     */
    private LocationManager gps;
    /**
     * Feeds beacons to the scan callbacks registered on its LE scanner.
     */
    private BluetoothAdapter bt;
    private WifiManager wifi;
    /**
     * Counts feed rounds over the whole scenario. Only its parity is used.
     */
    private int tick;

    @Test
    public void gpsAloneThenBeaconsOverGpsThenWifiWithoutBeacons() throws Exception {
        CampusServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The location permission and the BLE feature let the service use GPS and Bluetooth LE
        // scanning.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        gps = app.getSystemService(LocationManager.class);
        shadowOf(gps).setLocationEnabled(true);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        bt = app.getSystemService(BluetoothManager.class).getAdapter();
        wifi = app.getSystemService(WifiManager.class);
        // Bluetooth and WiFi start off, so the first result can only come from GPS.
        shadowOf(bt).setEnabled(false);
        wifi.setWifiEnabled(false);
        shadowOf(wifi).setScanResults(new ArrayList<>()); // a phone answers an empty list, not null

        // The service AppApplication started, created as the phone does.
        Robolectric.buildService(LocationService.class, shadowOf(app).getNextStartedService()).create();

        // No Bluetooth, no WiFi: the GPS fix, through gcj02 and back to WGS84.
        feedUntilResult(false, false);
        // The result equals the fed coordinates to within 1e-6 degrees.
        assertEquals(30.6500, LocationService.locationResult.latitude, 1e-6);
        assertEquals(104.1900, LocationService.locationResult.longitude, 1e-6);

        // Locate me on the 2D map: the position marker, no "not on the campus" toast.
        MainTabAcitivity2 activity = Robolectric.buildActivity(MainTabAcitivity2.class).setup().get();
        View map = activity.getSupportFragmentManager().findFragmentById(R.id.main_tab_content).getView();
        // Wait for the map data before using locate.
        waitUntil(() -> map.findViewById(R.id.waveLoadingView).getVisibility() == View.GONE);
        map.findViewById(R.id.location).performClick();
        // No toast, because the fix lies inside the campus.
        assertNull(ShadowToast.getLatestToast());
        MapController mc = ReflectionHelpers.getField(((FloorMapView2) map.findViewById(R.id.floorMapView)).getMapView(), "mc");
        assertEquals(1, mc.showMarkers.size());
        // Search results show their distance from the fix, in metres (the library: 581 m).
        MapSearchActivity search = Robolectric.buildActivity(MapSearchActivity.class, new Intent().putExtra("zoneid", "1020")).setup().get();
        ((TextView) search.findViewById(R.id.search_edit)).setText("图书馆");
        // Searching the library in zone 1020 fills the list once the reply arrives and the list
        // becomes visible.
        search.findViewById(R.id.search_btn).performClick();
        ListView rows = (ListView) search.findViewById(R.id.result_list_view);
        waitUntil(() -> rows.getVisibility() == View.VISIBLE);
        TextView distance = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.distance);
        // The distance cell holds a plain number of metres, accepted within 0.5 of 581.
        assertEquals(581.0, Double.parseDouble(distance.getText().toString()), 0.5);

        // Beacons of 1020_1F's first point, GPS still fixing: the beacons' point and map key.
        shadowOf(bt).setEnabled(true);
        // restart clears the result, so the feed loop waits for a fresh one, now with beacons fed
        // alongside GPS.
        restart();
        feedUntilResult(true, false);
        // The 1e-9 tolerance shows the result is the stored point's exact coordinates, not the GPS
        // fix at 30.65, 104.19.
        assertEquals(30.65312, LocationService.locationResult.latitude, 1e-9);
        assertEquals(104.18021, LocationService.locationResult.longitude, 1e-9);
        assertEquals("1020_1F", LocationService.locationResult.key);

        // Bluetooth off, WiFi prints of 1020_1F's second point: that point.
        shadowOf(bt).setEnabled(false);
        // WiFi on with Bluetooth off, so only GPS and the WiFi prints are fed.
        wifi.setWifiEnabled(true);
        restart();
        feedUntilResult(false, true);
        // Again an exact stored point, a different one from the beacon result.
        assertEquals(30.65480, LocationService.locationResult.latitude, 1e-9);
        assertEquals(104.18530, LocationService.locationResult.longitude, 1e-9);
        assertEquals("1020_1F", LocationService.locationResult.key);

        // Stopped within two seconds of a start without arguments: the Baidu start still delayed
        // is dropped with the rest, so nothing asks for GPS updates afterwards.
        MixLocation.getInstance().startMixLocation();
        // The stop comes straight after the start, inside the two-second delay.
        MixLocation.getInstance().stopMixLocation();
        // Three seconds of looper time passes that delay, so a start still pending would have run
        // by now.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        // No GPS listener remains, so the delayed start was dropped.
        assertTrue(shadowOf(gps).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        CampusServer.stop();
    }

    /** Uploads and version checks of both data managers send their bodies and read the answers. */
    @Test
    @Config(application = Application.class)
    public void uploadsAndVersionChecksSendTheirBodies() throws Exception {
        List<String> bodies = new ArrayList<>();
        // Port 0 binds a free port, read back from getAddress below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each request body is recorded in arrival order, so later checks can pick a request by
        // its index.
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            bodies.add(body);
            // A check names the files that need an update, here 1020_2F when its version is sent.
            byte[] answer = (body.startsWith("VersionInfo=") && body.contains("1020_2F") ? "1020_2F" : "")
                    .getBytes(StandardCharsets.UTF_8);
            // In this HTTP server a length of -1 sends no body, which covers the empty answer.
            exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        // The query strings are passed separately to each call and follow this servlet path.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/servlet/LocationServlet";
        Map<String, String> got = new HashMap<>();

        LocationFileManager beacons = LocationFileManager.getIntance();
        LocationFileManager.BeaconFileCallback beaconResults = new LocationFileManager.BeaconFileCallback() {
            public void onGetUploadFileResult(String filePath, int errorCode) {
                got.put("beacon upload", String.valueOf(errorCode));
            }
            public void onGetDownloadFileResult(String filePath, int errorCode) {
            }
            public void onCheckLocalAllVersionResult(String[] fileNames, int errorCode) {
                got.put("beacon all", errorCode + " " + Arrays.toString(fileNames));
            }
            public void onCheckLocalFileVersionResult(String fileName, int errorCode) {
                got.put("beacon one", fileName + " " + errorCode);
            }
        };
        beacons.addListener(beaconResults);
        // The temp file name starts with 1020_2F and its body names the group, which the upload
        // assertion looks for.
        File print = File.createTempFile("1020_2F", "");
        Files.write(print.toPath(), "group 1020_2F\n".getBytes(StandardCharsets.UTF_8));
        beacons.asyncUploadFile(url, "?Action=upload&DataType=beacon", print.getPath());
        waitUntil(() -> got.containsKey("beacon upload"));
        assertEquals("0", got.get("beacon upload"));
        assertTrue(bodies.get(0).contains("group 1020_2F"));
        // Recording a local version for 1020_2F makes the checks send it, so the server answers
        // "1020_2F".
        beacons.updateVersionInfo("1020_2F");
        beacons.asyncCheckLocalFileVersion(url, "?Action=check&DataType=beacon", "1020_2F");
        waitUntil(() -> got.containsKey("beacon one"));
        assertEquals("1020_2F -8", got.get("beacon one")); // -8: needs an update
        beacons.asyncCheckLocalAllVersion(url, "?Action=check&DataType=beacon");
        waitUntil(() -> got.containsKey("beacon all"));
        // The all-files check reports code 0 and the names the server returned.
        assertEquals("0 [1020_2F]", got.get("beacon all"));
        beacons.removeListener(beaconResults);

        Application app = RuntimeEnvironment.getApplication();
        // The context is set before getInstance.
        WifiFileManager.setContext(app);
        WifiFileManager prints = WifiFileManager.getInstance();
        WifiFileManager.WifiFileCallback printResults = new WifiFileManager.WifiFileCallback() {
            public void onGetUploadFileResult(String filePath, int errorCode) {
                got.put("wifi upload", String.valueOf(errorCode));
            }
            public void onGetDownloadFileResult(String filePath, int errorCode) {
            }
            public void onCheckLocalAllVersionResult(String[] groupFileIds, int errorCode) {
                got.put("wifi all", errorCode + " " + Arrays.toString(groupFileIds));
            }
            public void onCheckLocalFileVersionResult(String groupFileId, int errorCode) {
            }
        };
        prints.addListener(printResults);
        // The group file is written where the manager expects 1020_2F's file, so uploadFile can
        // find it by id alone.
        Files.write(new File(WifiFileManager.getWifiGroupFilePath("1020_2F")).toPath(),
                "group 1020_2F wifi\n".getBytes(StandardCharsets.UTF_8));
        prints.uploadFile(url, "?Action=upload&DataType=wifi", "1020_2F");
        waitUntil(() -> got.containsKey("wifi upload"));
        assertEquals("0", got.get("wifi upload"));
        // Index 3 is the WiFi upload, after the beacon upload and the two beacon checks.
        assertTrue(bodies.get(3).contains("group 1020_2F wifi"));
        // No local versions: the server answers nothing, every version matches.
        prints.checkAllVersion(url, "?Action=check&DataType=wifi");
        waitUntil(() -> got.containsKey("wifi all"));
        // Code 0 with a null array: no file names came back.
        assertEquals("0 null", got.get("wifi all"));
        prints.removeListener(printResults);
        server.stop(0);
    }

    /** The WiFi index's strings and address lists read whole from a stream that hands out a few bytes at a time. */
    @Test
    @Config(application = Application.class)
    public void indexValuesReadWholeFromAStreamInPieces() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StreamUtil.write(out, "1020_1F");
        StreamUtil.write(out, new long[] {0x021020000001L, 0x021020000002L, 0x021020000003L});
        // Every read returns at most 4 bytes. A value spanning several reads only comes back whole
        // if the reader keeps reading until it has all its bytes.
        InputStream network = new FilterInputStream(new ByteArrayInputStream(out.toByteArray())) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 4));
            }
        };
        assertEquals("1020_1F", StreamUtil.readString(network));
        // The three values come back whole and in order, after the string.
        assertArrayEquals(new long[] {0x021020000001L, 0x021020000002L, 0x021020000003L}, StreamUtil.readLongArray(network));
    }

    /** A group with no native data writes nothing, and the save says so. */
    @Test
    @Config(application = Application.class)
    public void savingAnEmptyGroupFails() throws Exception {
        File file = File.createTempFile("1020_1F", "");
        // A group built with 0 holds nothing, so writeToFile returns false.
        assertFalse(new BluetoothPointManagerGroup(0).writeToFile(file.getPath()));
    }

    private void restart() {
        // Clearing the result makes feedUntilResult wait for one produced by the new start.
        LocationService.locationResult = null;
        MixLocation.getInstance().startMixLocation();
    }

    /** Feeds GPS (always) and beacons or WiFi prints every 200 ms until a result arrives. */
    private void feedUntilResult(boolean beacons, boolean prints) throws InterruptedException {
        // Up to 400 rounds, each of 200 ms looper time plus 25 ms real sleep. That is about 80 s
        // of looper time and 10 s of real time before the assertion below fails.
        for (int i = 0; i < 400 && LocationService.locationResult == null; i++) {
            tick++;
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(30.6500);
            fix.setLongitude(104.1900);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            // The time and elapsed realtime are set to now, so every fix is current.
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(gps).simulateLocation(fix);
            if (beacons) {
                // Three beacons with minors 1 to 3 at falling signal strengths.
                beacon("C0:00:00:00:00:01", 1, -58);
                beacon("C0:00:00:00:00:02", 2, -71);
                beacon("C0:00:00:00:00:03", 3, -83);
            }
            if (prints) {
                // Levels change by 4 dB each scan, as live readings do; the app skips a repeated print.
                int d = tick % 2 == 0 ? 2 : -2;
                List<android.net.wifi.ScanResult> scan = new ArrayList<>();
                scan.add(ap("02:10:20:00:00:01", -70 + d));
                scan.add(ap("02:10:20:00:00:02", -48 - d));
                scan.add(ap("02:10:20:00:00:03", -66 + d));
                shadowOf(wifi).setScanResults(scan);
            }
            // Looper time advances 200 ms for the service's timers. The real sleep gives
            // background threads time to post.
            ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        assertTrue("no location result", LocationService.locationResult != null);
    }

    private void beacon(String address, int minor, int rssi) {
        // The 30-byte record copies the fixed header into bytes 0 to 8 and leaves bytes 9 to 24
        // and byte 27 zero. Byte 28 holds the minor and byte 29 holds -59.
        byte[] adv = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, adv, 0, head.length);
        adv[25] = 0x27; // major 10001 = 0x2711
        adv[26] = 0x11;
        adv[28] = (byte) minor;
        adv[29] = (byte) -59;
        ScanResult result = new ScanResult(bt.getRemoteDevice(address), ScanRecord.parseFromBytes(adv), rssi,
                SystemClock.elapsedRealtimeNanos());
        // The result goes to every callback registered on the LE scanner, so whichever scan the
        // app started receives it.
        for (ScanCallback callback : shadowOf(bt.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    private static android.net.wifi.ScanResult ap(String bssid, int level) {
        android.net.wifi.ScanResult r = new android.net.wifi.ScanResult();
        r.BSSID = bssid;
        r.SSID = "campus";
        r.level = level;
        // ScanResult.timestamp is in microseconds since boot, so the milliseconds are multiplied
        // by 1000.
        r.timestamp = SystemClock.elapsedRealtime() * 1000;
        return r;
    }
}
