/*
 * Exercises LoadMapDataUtil in three ways. It builds a floor's start view from MapData handed
 * straight to asyncRecvData. It keeps the floor's own markers when clearMakers runs. It loads
 * offline from files written by an earlier online load, or toasts that no data was read. load()
 * sets the static URLUtil.rootURL and mapFilePath before calling showMap, while util() builds an
 * instance with no side effects. Both helpers store a fresh view in floorMapView, which the tests
 * later use for its map calculator.
 */
package com.zalmevex.enclose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.zalmevex.mapview.cobject.MapData;
import com.zalmevex.mapview.data.CarParkDataList;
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
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadMapDataUtilTest {
    /**
     * Listener callbacks in arrival order; progress and data-key-change-start calls are not
     * recorded, so a full load reads start, first, end.
     */
    private final List<String> events = new ArrayList<>();
    private FloorMapView2 floorMapView;

    @After
    public void tearDown() {
        CampusServer.stop();
    }

    /**
     * Builds a new activity and view on each call, so calling it again reopens the map. Files
     * written under mapFilePath by an earlier call in the same test remain, which is what the
     * offline reload relies on.
     */
    private LoadMapDataUtil load(CarParkDataList.SinglePark park) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        floorMapView = new FloorMapView2(activity);
        activity.setContentView(floorMapView);
        URLUtil.rootURL = "http://maps.campus.example/";
        LoadMapDataUtil.mapFilePath = "map1020";
        LoadMapDataUtil util = new LoadMapDataUtil(new LoadMapDataUtil.LoadMapDataListener() {
            public void onLoadMapFristEnd(LoadMapDataUtil.InitInfos iis) { events.add("first"); }
            public void onLoadMapEnd() { events.add("end"); }
            public void onLoadMapStart() { events.add("start"); }
            public void onProgress(int value) { }
            public void onDataKeysChangeEnd(String dataKeys) { events.add("floor " + dataKeys); }
            public void onDataKeysChangeStart() { }
        }, floorMapView, null, null, true);
        util.showMap(park, "ALL,1020", "ALL,1020,102010");
        return util;
    }

    /**
     * Waits up to 300 rounds of 30 ms. The final idle runs anything posted just as the condition
     * turned true, so assertions see every callback.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A floor with a building and a gate marker but no named carberths, shown as the first floor. */
    private LoadMapDataUtil.InitInfos showFloorWithoutBerths(LoadMapDataUtil util) {
        MapData data = new MapData();
        // Pipe-separated lines: the bound line gives the region whose corners the first test uses,
        // a model line a polygon, and a point line a marker whose image is on the stub server.
        data.formatData(new ByteArrayInputStream(("bound|104.169596,30.647959,104.200112,30.660201\n"
                + "model|1|图书馆|ffb0c4de,ff4682b4|c:A||20|104.1840,30.6525 104.1870,30.6525 104.1870,30.6545 104.1840,30.6545\n"
                + "point|601|大门|ff000000|i:3,s:http://maps.campus.example/files/gate.png|||104.1850,30.6482\n")
                .getBytes(StandardCharsets.UTF_8)));
        MapDataUtil20.DataInfo info = new MapDataUtil20.DataInfo();
        info.dataKeys = "ALL,1020,102030";
        // The two lists are parallel: the DataInfo at each index describes the MapData at the same
        // index.
        util.asyncRecvData(new ArrayList<>(List.of(info)), new ArrayList<>(List.of(data)));
        // getFloorUnits is keyed by dataKeys; element 3 of a floor's list holds its InitInfos.
        return ((LoadMapDataUtil.InitInfos) ((ArrayList<?>) util.getFloorUnits().get(info.dataKeys)).get(3));
    }

    private LoadMapDataUtil util() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        floorMapView = new FloorMapView2(activity);
        activity.setContentView(floorMapView);
        return new LoadMapDataUtil(new LoadMapDataUtil.LoadMapDataListener() {
            public void onLoadMapFristEnd(LoadMapDataUtil.InitInfos iis) { }
            public void onLoadMapEnd() { }
            public void onLoadMapStart() { }
            public void onProgress(int value) { }
            public void onDataKeysChangeEnd(String dataKeys) { }
            public void onDataKeysChangeStart() { }
        }, floorMapView, null, null, true);
    }

    @Test
    public void floorWithoutBerthsOpensOnItsWholeRegion() throws Exception {
        CampusServer.start();
        LoadMapDataUtil.InitInfos iis = showFloorWithoutBerths(util());
        float[] whole = new float[4];
        // Converts the bound corners to world coordinates: whole[0..1] is the lower-left corner,
        // whole[2..3] the upper-right.
        floorMapView.getLMap().getMapCalculator().transformMapToWorld2f(new double[] {104.169596, 30.647959, 104.200112, 30.660201}, whole);
        assertEquals(1.5f, iis.scale, 1e-4);
        assertEquals((whole[0] + whole[2]) / 2, iis.centerWorld[0], 1e-3);
        assertEquals((whole[1] + whole[3]) / 2, iis.centerWorld[1], 1e-3);
    }

    @Test
    public void clearingMarkersKeepsTheFloorsMarkers() throws Exception {
        CampusServer.start();
        LoadMapDataUtil util = util();
        showFloorWithoutBerths(util);
        // The one marker comes from the point line; it is still there after clearMakers.
        assertEquals(1, util.getMarkers().size());
        util.clearMakers();
        assertEquals(1, util.getMarkers().size());
    }

    @Test
    public void offlineLoadsFromCacheElseSaysNoData() throws Exception {
        CampusServer.start();
        CampusServer.stop();
        // With the server down and nothing on disk, the load ends in a toast and no listener call,
        // not even onLoadMapStart.
        load(new CarParkDataList.SinglePark());
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("未读取到数据", ShadowToast.getTextOfLatestToast());
        assertTrue(events.isEmpty());

        // An online load writes the files that the next load, made with the server down, reads to
        // get the full start, first, end sequence and both floors.
        CampusServer.start();
        load(new CarParkDataList.SinglePark());
        waitFor(() -> events.contains("end"));
        CampusServer.stop();
        events.clear();
        LoadMapDataUtil util = load(new CarParkDataList.SinglePark());
        waitFor(() -> events.contains("end"));
        assertEquals(List.of("start", "first", "end"), events);
        assertEquals(2, util.getDataInfoList().size());
    }
}
