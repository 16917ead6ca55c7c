/*
 * Tests floor switching. FloorMapView fetches floors through the listener given to
 * setCallGetDataListener, here from the stub server, and shows the lowest floor, 1F, first. A tap
 * to the right of centre on its floor strip shows 2F. FloorListView2 is driven by raw touches: a
 * slow drag snaps to the floor nearest the centre and stops at the last floor. Each selection is
 * reported to the floor change listener.
 */
package com.zalmevex.mapview.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zalmevex.mapview.util.datautil.MapDataUtil;
import com.zalmevex.mapview.util.datautil.MapDataUtil20;
import com.zalmevex.stub.server.CampusServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FloorMapViewTest {
    /**
     * JUnit makes a new test instance per test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() {
        CampusServer.stop();
    }

    /**
     * Only x matters to the strip, so y is fixed at 10 and downTime at 0.
     */
    private static void touch(View v, int action, float x) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 10, 0));
    }

    /**
     * Returns the name that is finally shown, or null, so a failed wait shows what was on screen.
     */
    private static String waitForFloor(FloorMapView view, String name) throws InterruptedException {
        for (int i = 0; i < 300 && (view.getCurrentShowDataInfo() == null || !view.getCurrentShowDataInfo().name.equals(name)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        return view.getCurrentShowDataInfo() == null ? null : view.getCurrentShowDataInfo().name;
    }

    @Test
    public void showsLowestFloorThenTappedFloor() throws Exception {
        CampusServer.start();
        FloorMapView view = new FloorMapView(activity);
        activity.setContentView(view);
        // Each floor request fetches from the stub server through MapDataUtil, caching files under
        // the activity's floors path.
        view.setCallGetDataListener((listener, dataKeys) -> MapDataUtil.asyncGetMapData(listener,
                MapDataUtil.getFilePath(activity, "floors"), "http://maps.campus.example/appMap_getMapData?",
                "xiaoyuan", dataKeys, ""));
        view.showMap("ALL,1020", null);
        assertEquals("1F", waitForFloor(view, "1F"));

        // The floor strip is looked up by its view id, 10.
        View floors = view.findViewById(10);
        // One floor item is 40 dp wide, so 40 dp right of the centre lands on the next floor.
        float x = floors.getWidth() / 2f + 40 * activity.getResources().getDisplayMetrics().density;
        touch(floors, MotionEvent.ACTION_DOWN, x);
        touch(floors, MotionEvent.ACTION_UP, x); // a tap: the second floor, right of the centre
        assertEquals("2F", waitForFloor(view, "2F"));
    }

    @Test
    public void dragStopsOnFloorUnderCentre() throws Exception {
        FloorListView2 list = new FloorListView2(activity);
        List<Integer> picked = new ArrayList<>();
        list.setOnFloorChangeListener(picked::add);
        list.layout(0, 0, 400, 60);
        ArrayList<MapDataUtil20.DataInfo> infos = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            infos.add(new MapDataUtil20.DataInfo());
        }
        list.refreshFloors(infos, 5); // past the end: the first floor
        // One item's width in pixels, used to size the drags.
        float item = 40 * activity.getResources().getDisplayMetrics().density;
        touch(list, MotionEvent.ACTION_DOWN, 200);
        // Dragging 1.2 items left snaps to item 1, the one nearest the centre.
        touch(list, MotionEvent.ACTION_MOVE, 200 - 1.2f * item);
        Thread.sleep(150); // a drag, not a tap (under 100 ms)
        touch(list, MotionEvent.ACTION_UP, 200 - 1.2f * item);
        touch(list, MotionEvent.ACTION_DOWN, 390);
        touch(list, MotionEvent.ACTION_MOVE, 0); // dragged far left: held at the last floor
        Thread.sleep(150);
        touch(list, MotionEvent.ACTION_UP, 0);
        // 0 is reported by refreshFloors clamping index 5 to the first floor, 1 by the short drag,
        // and 2 by the far drag held at the last floor.
        assertEquals(List.of(0, 1, 2), picked);
    }
}
