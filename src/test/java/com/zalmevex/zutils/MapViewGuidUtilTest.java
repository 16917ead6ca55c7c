/*
 * Checks MapViewGuidUtil's single-floor route search in one test whose three searches share the
 * activity and its external files: with the server down it reports an error, with it up it returns
 * a MapLine, and after the cached version file is set to 0 it fetches again and rewrites that file
 * to 1. search builds a fresh, initialised MapView each time and pumps the main looper until the
 * listener records a result.
 */
package com.zalmevex.zutils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.zalmevex.mapview.MapView;
import com.zalmevex.mapview.cobject.MapLine;
import com.zalmevex.mapview.util.utils.URLUtil;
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
public class MapViewGuidUtilTest {
    /**
     * Holds the MapLine from onGuidEnd or the string "error" from onGuidError, so one list shows
     * which callback fired.
     */
    private final List<Object> ends = new ArrayList<>();

    @After
    public void tearDown() {
        CampusServer.stop();
    }

    /**
     * JUnit builds one instance per test method, so each test has its own activity and external
     * files folder.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private void search() throws Exception {
        MapView mapView = new MapView(activity);
        mapView.getLMap().initMapView(mapView.getLMap().createDefaultInitStruct());
        URLUtil.rootURL = "http://maps.campus.example/";
        new MapViewGuidUtil(activity, new MapViewGuidUtil.MapViewGuidListener() {
            public void onGuidEnd(MapLine guidLine) { ends.add(guidLine); }
            public void onGuidError() { ends.add("error"); }
        }, mapView, "ALL,1020,102010").startSearchRoad(new double[] {104.1850, 30.6482}, new double[] {104.1935, 30.6541});
        // About 9 s at most of looper idling and 30 ms real sleeps, ending at the first callback.
        for (int i = 0; i < 300 && ends.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
    }

    @Test
    public void routeOnOneFloorElseErrorWithoutRoadData() throws Exception {
        CampusServer.start();
        CampusServer.stop();
        search();
        assertEquals(List.of("error"), ends);

        CampusServer.start();
        ends.clear();
        search();
        // Exactly one callback, and it is a route rather than the error marker.
        assertEquals(1, ends.size());
        assertEquals(MapLine.class, ends.get(0).getClass());

        // a cached route older than the server's is fetched again
        File version = new File(activity.getExternalFilesDir("guidRoad"), "ALL,1020/version.txt");
        // The earlier successful search must have created this folder, since writeString does not
        // create parents; version 0 is below the server's, forcing a refetch.
        Files.writeString(version.toPath(), "0\n");
        ends.clear();
        search();
        assertEquals(MapLine.class, ends.get(0).getClass());
        // trim drops the line break; "1" shows the refetch rewrote the version to the server's.
        assertEquals("1", Files.readString(version.toPath()).trim());
    }
}
