/*
 * Drives CarParkGuidRoadUtil through a whole guidance session against the stub CampusServer. Label
 * prompts appear only after prepareStart, so the calls must come in order: prepareStart, then
 * prepareSetWorld and prepareSetEndLabel. startSearchRoad then lays an overlay on the root layout,
 * plans a route over two floors and reports through onSearchRoadEnd on the main looper.
 * FloorItemsManager then serves each floor's route lines and labels. A second search shows that a
 * cached route whose version file is older than the server's is fetched again.
 */
package com.zalmevex.enclose;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;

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

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CarParkGuidRoadUtilTest {
    /**
     * Holds each success flag passed to onSearchRoadEnd; the polling loops wait while it is empty.
     */
    private final List<Boolean> ends = new ArrayList<>();

    @After
    public void tearDown() {
        // Stops the stub server started inside the test so it does not outlive this test.
        CampusServer.stop();
    }

    /**
     * Sorts the label texts into natural order (a null comparator), so the assertions do not
     * depend on the order the util adds labels in.
     */
    private static List<String> texts(List<MapLabel> labels) {
        List<String> texts = new ArrayList<>();
        for (MapLabel l : labels) {
            texts.add(l.text);
        }
        texts.sort(null);
        return texts;
    }

    @Test
    public void picksEndThenRoutesAcrossFloorsUnderOverlay() throws Exception {
        CampusServer.start();
        // A static field, so every later request in this test goes to the stub server's host.
        URLUtil.rootURL = "http://maps.campus.example/";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        FloorMapView2 floorMapView = new FloorMapView2(activity);
        root.addView(floorMapView);
        FloorMapView2.FloorItemsManager items = floorMapView.getFloorItemManager();
        CarParkGuidRoadUtil util = new CarParkGuidRoadUtil(activity, new CarParkGuidRoadUtil.SearchRoadListener() {
            public void onSearchRoadEnd(boolean success) { ends.add(success); }
            public void onGuidEndSelected() { }
        }, root, floorMapView, items);

        MapDataUtil20.DataInfo room = new MapDataUtil20.DataInfo();
        room.name = "2F";
        util.prepareSetWorld(new float[2], room);
        assertEquals(List.of(), texts(util.getGuidLabels())); // not guiding yet
        // Only after prepareStart does setting a world point produce the prompt to choose it as
        // the end.
        util.prepareStart();
        util.prepareSetWorld(new float[2], room);
        assertEquals(List.of("选为终点"), texts(util.getGuidLabels()));
        // Once an end is fixed, the next point shows the end tagged with the room's floor name
        // (room.name is 2F) plus the prompt to choose a start.
        util.prepareSetEndLabel(new float[2], room);
        util.prepareSetWorld(new float[2], room);
        assertEquals(List.of("终点-2F", "选为起点"), texts(util.getGuidLabels()));

        // Both points share the park prefix ALL,1020 but sit on floors 102010 and 102020; each
        // coordinate pair is longitude then latitude.
        util.startSearchRoad("ALL,1020,102010", new double[] {104.1850, 30.6482}, "ALL,1020,102020", new double[] {104.1848, 30.6541});
        assertEquals(2, root.getChildCount()); // the overlay blocks the map while planning
        // Polls at most 300 times at 30 ms (about 9 s), idling the main looper each time so the
        // posted onSearchRoadEnd can run.
        for (int i = 0; i < 300 && ends.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        assertEquals(List.of(true), ends);
        // The overlay is gone once planning ends, and the prompt labels are cleared.
        assertEquals(1, root.getChildCount());
        assertEquals(List.of(), util.getGuidLabels());
        MapDataUtil20.DataInfo floor = new MapDataUtil20.DataInfo();
        floor.dataKeys = "ALL,1020,102010";
        // Items are kept per floor; the current DataInfo's dataKeys picks which floor's lines and
        // labels are returned.
        items.setCurrentDataInfo(floor);
        assertEquals(1, items.getLines().size());
        assertEquals(List.of("上楼-(第1步)", "起点"), texts(items.getLabels()));
        // Changing dataKeys on the same object switches the result, so the manager reads the keys
        // at call time rather than at setCurrentDataInfo.
        floor.dataKeys = "ALL,1020,102020";
        assertEquals(1, items.getLines().size());
        assertEquals(List.of("上一步-(第2步)", "终点"), texts(items.getLabels()));

        // a cached route older than the server's is fetched again by the next search
        File version = new File(activity.getExternalFilesDir("guidRoad"), "ALL,1020/version.txt");
        // Writes version 0, older than the server's; after the next search the file holds 1 again,
        // which shows the route was fetched anew.
        Files.writeString(version.toPath(), "0\n");
        ends.clear();
        util.startSearchRoad("ALL,1020,102010", new double[] {104.1850, 30.6482}, "ALL,1020,102020", new double[] {104.1848, 30.6541});
        for (int i = 0; i < 300 && ends.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        assertEquals(List.of(true), ends);
        assertEquals("1", Files.readString(version.toPath()).trim());
    }
}
