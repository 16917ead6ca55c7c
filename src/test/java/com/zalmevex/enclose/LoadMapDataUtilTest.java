package com.zalmevex.enclose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.zalmevex.mapview.data.CarParkDataList;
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

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadMapDataUtilTest {
    private final List<String> events = new ArrayList<>();
    private FloorMapView2 floorMapView;

    @After
    public void tearDown() {
        CampusServer.stop();
    }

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

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void offlineLoadsFromCacheElseSaysNoData() throws Exception {
        CampusServer.start();
        CampusServer.stop();
        load(new CarParkDataList.SinglePark());
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("未读取到数据", ShadowToast.getTextOfLatestToast());
        assertTrue(events.isEmpty());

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
