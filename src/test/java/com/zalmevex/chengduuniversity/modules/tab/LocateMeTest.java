package com.zalmevex.chengduuniversity.modules.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.zalmevex.chengduuniversity.R;
import com.zalmevex.chengduuniversity.service.LocationService;
import com.zalmevex.mapview.cobject.MapController;
import com.zalmevex.mapview.views.FloorMapView2;
import com.zalmevex.stub.server.CampusServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Locate me on the 2D map from a GPS fix that reaches the app through the LocationService the application starts. */
@RunWith(RobolectricTestRunner.class)
public class LocateMeTest {
    @Test
    public void gpsFixInsideTheCampusPutsThePositionMarker() throws Exception {
        CampusServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager gps = app.getSystemService(LocationManager.class);
        shadowOf(gps).setLocationEnabled(true);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(false);
        app.getSystemService(WifiManager.class).setWifiEnabled(false);
        LocationService.locationResult = null;
        Intent started = shadowOf(app).getNextStartedService(); // AppApplication's
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, started).create();

        MainTabAcitivity2 activity = Robolectric.buildActivity(MainTabAcitivity2.class).setup().get();
        View root = activity.getSupportFragmentManager().findFragmentById(R.id.main_tab_content).getView();
        for (int i = 0; i < 200 && (LocationService.locationResult == null || root.findViewById(R.id.waveLoadingView).getVisibility() != View.GONE); i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(30.6535);
            fix.setLongitude(104.1855);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(gps).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(20);
        }
        ShadowToast.reset();
        root.findViewById(R.id.location).performClick();

        assertNull(ShadowToast.getLatestToast());
        MapController mc = ReflectionHelpers.getField(((FloorMapView2) root.findViewById(R.id.floorMapView)).getMapView(), "mc");
        assertEquals(1, mc.showMarkers.size());
        service.destroy();
        LocationService.locationResult = null;
        CampusServer.stop();
    }
}
