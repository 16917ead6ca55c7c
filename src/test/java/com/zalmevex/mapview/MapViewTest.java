/*
 * Taps a MapView laid out at 480 by 800 over a fixed region and checks which click listeners fire.
 * A marker under the tap takes the click, and the polygon beneath it gets nothing. With no
 * markers, both the polygon and the map listener receive the tapped map point. A tap outside the
 * polygon reaches only the map listener.
 */
package com.zalmevex.mapview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.zalmevex.mapview.cobject.MapController;
import com.zalmevex.mapview.cobject.MapMarker;
import com.zalmevex.mapview.cobject.MapPolygon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapViewTest {
    private MapView mapView;
    private MapView.LMap lMap;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mapView = new MapView(activity);
        activity.setContentView(mapView);
        // The view needs a size before initMapView, so that screen-to-map conversion has a
        // viewport.
        mapView.layout(0, 0, 480, 800);
        lMap = mapView.getLMap();
        MapController.MapInitStruct mis = lMap.createDefaultInitStruct();
        mis.mapRegion = new double[] {104.1696, 30.6480, 104.2001, 30.6602};
        mis.mapMoveBound = mis.mapRegion;
        // Allows at most 512 map units across the region's width: (104.2001 - 104.1696) / 512.
        mis.maxResolution = (mis.mapRegion[2] - mis.mapRegion[0]) / 512;
        lMap.initMapView(mis);
    }

    @Test
    public void tapReachesMarkerElseMapAndPolygon() {
        double[] point = {104.1855, 30.6535};
        float[] world = new float[2];
        lMap.getMapCalculator().transformMapToWorld2f(point, world);
        // Centres the map on the point, so the screen centre (240, 400) maps to it.
        lMap.setMapCenter(point);
        final Object[] hit = new Object[3];
        // The marker's touch area is the rectangle from -20 to 20 on each side of its world
        // position.
        MapMarker marker = new MapMarker(world, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), new RectF(-20, -20, 20, 20));
        marker.setOnClickListener(m -> hit[0] = m, null);
        // A square 0.0005 degrees on each side of the point, so the centre tap falls inside it.
        MapPolygon polygon = new MapPolygon(square(point, 0.0005), lMap.getMapCalculator(), 0xff00ff00, 0);
        polygon.setOnClickListener((p, screen, w, map) -> hit[1] = map, 0, 0);
        lMap.setOnMapClickListener((mc, screen, w, map) -> hit[2] = map);
        lMap.refreshMapPolygonsAsync(new ArrayList<>(java.util.List.of(polygon)));
        lMap.refreshMapMarkersAsync(new ArrayList<>(java.util.List.of(marker)));

        tap(240, 400);
        assertSame(marker, hit[0]);
        assertNull(hit[1]);

        // Passing null drops all markers, so the same tap now falls through to the polygon.
        lMap.refreshMapMarkersAsync(null);
        tap(240, 400);
        assertArrayEquals(point, (double[]) hit[1], 1e-5);
        // The map listener fires as well as the polygon's, with the same map point.
        assertArrayEquals(point, (double[]) hit[2], 1e-5);

        // Cleared so the next assertion shows the outside tap gave the polygon nothing.
        hit[1] = null;
        tap(10, 10); // outside the polygon: the map only
        assertNull(hit[1]);
    }

    private void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same spot 50 ms apart, which the view takes as a tap.
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static ByteBuffer square(double[] c, double r) {
        // Four corners of two doubles at 8 bytes each make 64 bytes; absolute puts leave the
        // position at 0 for the reader.
        ByteBuffer b = ByteBuffer.allocateDirect(4 * 16).order(ByteOrder.nativeOrder());
        double[] pts = {c[0] - r, c[1] - r, c[0] + r, c[1] - r, c[0] + r, c[1] + r, c[0] - r, c[1] + r};
        for (int i = 0; i < pts.length; i++) {
            b.putDouble(i * 8, pts[i]);
        }
        return b;
    }
}
