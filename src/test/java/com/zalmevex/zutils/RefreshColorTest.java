/*
 * Checks RefreshColor against the local CampusServer. chanageBerthColor fetches berth states for
 * floor "ALL,1020,102010", repaints the matching MapPolygons and updates their CarBerthData, and
 * resetCarparkState then resets those states. berths builds four small triangles whose setColor
 * records each fill by berth id, so the tests see which berths were repainted and which were left
 * alone.
 */
package com.zalmevex.zutils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;

import com.zalmevex.enclose.entity.CarBerthData;
import com.zalmevex.mapview.MapView;
import com.zalmevex.mapview.cobject.MapPolygon;
import com.zalmevex.mapview.util.utils.URLUtil;
import com.zalmevex.stub.server.CampusServer;

import org.junit.After;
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
public class RefreshColorTest {
    /**
     * Indexed by berth id 1 to 4, with index 0 unused; a 0 entry means setColor was never called
     * for that berth.
     */
    private final int[] fill = new int[5];

    @After
    public void tearDown() {
        CampusServer.stop();
    }

    /** Berths 1..4 of the car park's first floor, sorted by id, each recording the fill it is given. */
    private ArrayList<MapPolygon> berths(MapView.LMap lMap) {
        ArrayList<MapPolygon> berths = new ArrayList<>();
        for (int id = 1; id <= 4; id++) {
            // Three lon/lat pairs of 8-byte doubles fill the 48 bytes, in a direct buffer using
            // native byte order.
            ByteBuffer b = ByteBuffer.allocateDirect(48).order(ByteOrder.nativeOrder());
            // Each triangle moves east by id × 1e-4 degrees, so berth 1 starts at 104.1851 and
            // berth 4 at 104.1854, keeping the shapes apart.
            b.putDouble(104.185 + id * 1e-4).putDouble(30.65).putDouble(104.1851 + id * 1e-4).putDouble(30.65)
                    .putDouble(104.1851 + id * 1e-4).putDouble(30.6501);
            final int i = id;
            MapPolygon p = new MapPolygon(b, lMap.getMapCalculator(), Color.GRAY, Color.BLACK) {
                @Override
                public void setColor(int c, int border) {
                    fill[i] = c;
                    // The super call still repaints the polygon after the fill is recorded.
                    super.setColor(c, border);
                }
            };
            // The list index is id - 1, which the tests rely on when they read berths.get(n).
            p.obj = new CarBerthData("B" + id, id);
            berths.add(p);
        }
        return berths;
    }

    @Test
    public void coloursBerthsFromServerElseMarksFailed() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapView.LMap lMap = new MapView(activity).getLMap();
        lMap.initMapView(lMap.createDefaultInitStruct());
        URLUtil.rootURL = "http://maps.campus.example/";
        CampusServer.start();
        ArrayList<MapPolygon> berths = berths(lMap);
        // The assertions follow at once with no looper pumping, so the fetch and repaint finish
        // within this call.
        RefreshColor.chanageBerthColor(lMap, berths, "ALL,1020,102010");
        // taken red, free to share green, berth 2 without state untouched
        assertEquals(Color.RED, fill[1]);
        assertEquals(0, fill[2]);
        assertEquals(Color.GREEN, fill[3]);
        assertEquals(Color.RED, fill[4]);
        // Index 2 is berth id 3, the one painted green.
        CarBerthData free = (CarBerthData) berths.get(2).obj;
        assertEquals(2, free.berthStatus);
        assertEquals(31, free.shareID);
        assertEquals(2, free.status);

        CampusServer.stop();
        // The server is stopped first; reset then sets berth 1's status to 1.
        RefreshColor.resetCarparkState(berths, "ALL,1020,102010");
        assertEquals(1, ((CarBerthData) berths.get(0).obj).status);
    }

    @Test
    public void berthMissingLocallyIsSkipped() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapView.LMap lMap = new MapView(activity).getLMap();
        lMap.initMapView(lMap.createDefaultInitStruct());
        URLUtil.rootURL = "http://maps.campus.example/";
        CampusServer.start();
        // the server also has berth 4, which this map lacks
        ArrayList<MapPolygon> berths = new ArrayList<>(berths(lMap).subList(0, 3));
        RefreshColor.chanageBerthColor(lMap, berths, "ALL,1020,102010");
        assertEquals(Color.GREEN, fill[3]);
        assertEquals(2, ((CarBerthData) berths.get(0).obj).status);
        RefreshColor.resetCarparkState(berths, "ALL,1020,102010");
        // With the server still running, reset leaves berth 1's status at 2, unlike the first
        // test, where it became 1.
        assertEquals(2, ((CarBerthData) berths.get(0).obj).status);
    }
}
