/*
 * Checks CarParkGuidUtil's route search between two floors of car park "1020" against
 * CarServer-free local CampusServer data. One test searches from floor "ALL,1020,102010" to a
 * point on "ALL,1020,102020" and expects one successful callback and, on the FloorMapView2's item
 * manager, one line per floor with start, upstairs-step and end labels. The other searches with
 * the server stopped and expects one failure. search records each listener result in ends and
 * pumps the main looper until one arrives.
 */
package com.zalmevex.zutils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.zalmevex.mapview.cobject.MapLabel;
import com.zalmevex.mapview.util.datautil.MapDataUtil20;
import com.zalmevex.mapview.util.utils.URLUtil;
import com.zalmevex.mapview.views.FloorMapView2;
import com.zalmevex.stub.server.CampusServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CarParkGuidUtilTest {
    /**
     * One entry per onSearchRoadEnd call, in order; comparing the whole list also fails a test on
     * a duplicate callback.
     */
    private final List<Boolean> ends = new ArrayList<>();

    @After
    public void tearDown() {
        CampusServer.stop();
    }

    private CarParkGuidUtil guid(FloorMapView2 floorMapView, Activity activity) throws Exception {
        // URLUtil.rootURL is static, so it is reset here before each util is built to point at the
        // local server.
        URLUtil.rootURL = "http://maps.campus.example/";
        return new CarParkGuidUtil(activity, new CarParkGuidUtil.GuidRoadListener() {
            public void onSearchRoadEnd(boolean suc) { ends.add(suc); }
            public void onGuidEndSelected() { }
        }, floorMapView, "1020");
    }

    private void search(CarParkGuidUtil util, String endKeys, double[] end) throws Exception {
        util.startSearchRoad("ALL,1020,102010", new double[] {104.1850, 30.6482}, endKeys, end);
        // Up to 300 rounds of looper idling plus 30 ms real sleep, about 9 s, ending at the first
        // callback; if none comes ends stays empty and the assertion after fails.
        for (int i = 0; i < 300 && ends.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
    }

    @Test
    public void routeFromGateUpToLibraryRoom() throws Exception {
        CampusServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FloorMapView2 floorMapView = new FloorMapView2(activity);
        search(guid(floorMapView, activity), "ALL,1020,102020", new double[] {104.1848, 30.6541});
        assertEquals(List.of(true), ends);

        FloorMapView2.FloorItemsManager items = floorMapView.getFloorItemManager();
        // The item manager returns lines and labels for whichever DataInfo is current, so a bare
        // DataInfo with only dataKeys picks a floor.
        MapDataUtil20.DataInfo floor = new MapDataUtil20.DataInfo();
        floor.dataKeys = "ALL,1020,102010";
        items.setCurrentDataInfo(floor);
        assertEquals(1, items.getLines().size());
        List<String> texts = new ArrayList<>();
        for (MapLabel l : items.getLabels()) {
            texts.add(l.text);
        }
        // Sorting in natural string order makes the check independent of the order labels were
        // added.
        texts.sort(null);
        assertEquals(List.of("上楼-(第1步)", "起点"), texts);
        // The object already set as current is changed in place, so the next calls read the upper
        // floor's keys without another setCurrentDataInfo.
        floor.dataKeys = "ALL,1020,102020";
        assertEquals(1, items.getLines().size());
        // The end label may be at index 0 or 1, so the index is chosen by checking index 0 first.
        assertEquals("终点", items.getLabels().get(items.getLabels().get(0).text.equals("终点") ? 0 : 1).text);
    }

    @Test
    public void noRoadDataFails() throws Exception {
        CampusServer.start();
        // The server is started and at once stopped, so the search finds no road data to fetch.
        CampusServer.stop();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        search(guid(new FloorMapView2(activity), activity), "ALL,1020,102010", new double[] {104.1935, 30.6541});
        assertEquals(List.of(false), ends);
    }
}
