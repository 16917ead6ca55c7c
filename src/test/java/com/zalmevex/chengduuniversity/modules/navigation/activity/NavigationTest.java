/*
 * Covers the navigation screens in turn. NavigationOptionsActivity builds a NavigationBean from an
 * end passed as an extra and points posted on the default EventBus; it starts
 * NavigationResultActivity with that bean and keeps a route history. NavigationResultActivity
 * draws the route line, start and end labels, and walker or car markers. InputPositionActivity
 * returns a picked LocationBean with result code 100 for a keyword hit or 101 for a history pick.
 * ChooseLocationActivity returns a point tapped on the map. State is read from private fields
 * through ReflectionHelpers, and waits reuse MapSearchActivityTest.waitUntil.
 */
package com.zalmevex.chengduuniversity.modules.navigation.activity;

import static com.zalmevex.chengduuniversity.modules.search.activity.MapSearchActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevex.chengduuniversity.R;
import com.zalmevex.chengduuniversity.modules.navigation.bean.LocationBean;
import com.zalmevex.chengduuniversity.modules.navigation.bean.NavigationBean;
import com.zalmevex.chengduuniversity.modules.search.activity.MapSearchActivityTest;
import com.zalmevex.chengduuniversity.service.LocationService;
import com.zalmevex.mapview.cobject.MapLabel;
import com.zalmevex.mapview.cobject.MapMarker;
import com.zalmevex.mapview.util.utils.URLUtil;
import com.zalmevex.mapview.views.FloorMapView2;
import com.zalmevex.stub.server.CampusServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    /**
     * Shared end point; later checks compare sent or returned beans to it with assertEquals.
     */
    private static final LocationBean LIBRARY = new LocationBean("图书馆", 30.6535, 104.1855, false);

    @Before
    public void server() throws Exception {
        CampusServer.start();
        URLUtil.rootURL = "http://maps.campus.example/"; // as the 2D map sets it
    }

    @After
    public void stop() {
        CampusServer.stop();
    }

    private static String toast() { // ToastUtil's toasts carry their own view
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /**
     * Adds zoneid 1020 to the given intent and runs full setup, so every screen here opens for the
     * same zone.
     */
    private static <T extends Activity> T open(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent.putExtra("zoneid", "1020")).setup().get();
    }

    /**
     * Returns only once the result screen's markers list holds three entries.
     */
    private static NavigationResultActivity route(NavigationBean bean) throws Exception {
        NavigationResultActivity result = open(NavigationResultActivity.class, new Intent().putExtra("NavigationBean", bean));
        waitUntil(() -> ReflectionHelpers.<List<?>>getField(result, "markers").size() == 3);
        return result;
    }

    private static NavigationBean bean(LocationBean start, LocationBean end) {
        NavigationBean bean = new NavigationBean();
        bean.setStartLocation(start);
        bean.setEndLocation(end);
        return bean;
    }

    @Test
    public void goWithStartAndEndOpensTheRouteAndKeepsItInHistory() {
        // "route here" fills the end, the start comes from the map (EventBus)
        NavigationOptionsActivity options = open(NavigationOptionsActivity.class, new Intent().putExtra("LocationBean", LIBRARY));
        // Points posted with true fill the start and those with false fill the end, which the
        // later loop and the outside-campus test rely on.
        org.greenrobot.eventbus.EventBus.getDefault().post(new LocationBean("", 30.6507, 104.1865, true));
        // Car mode is picked before going, so the sent bean must report isCarNagrtive.
        options.findViewById(R.id.drive_img).performClick();
        options.findViewById(R.id.choose_tv).performClick();
        Intent go = shadowOf(options).getNextStartedActivity();
        assertEquals(NavigationResultActivity.class.getName(), go.getComponent().getClassName());
        NavigationBean sent = (NavigationBean) go.getSerializableExtra("NavigationBean");
        // Only the start's longitude is compared, within 1e-9.
        assertEquals(104.1865, sent.getStartLocation().getLon(), 1e-9);
        assertEquals(LIBRARY, sent.getEndLocation());
        assertTrue(sent.isCarNagrtive());

        ListView history = (ListView) options.findViewById(R.id.result_list_view);
        // The route just started is the single history entry.
        assertEquals(1, history.getAdapter().getCount());
        shadowOf(history).performItemClick(0);
        // A history click starts the result screen again with the stored end.
        sent = (NavigationBean) shadowOf(options).getNextStartedActivity().getSerializableExtra("NavigationBean");
        assertEquals(LIBRARY, sent.getEndLocation());
        assertTrue(sent.isCarNagrtive()); // still the mode on screen
        for (int i = 0; i < 2; i++) { // the same route twice is kept once
            org.greenrobot.eventbus.EventBus.getDefault().post(new LocationBean("", 30.6507, 104.1865, true));
            org.greenrobot.eventbus.EventBus.getDefault().post(new LocationBean("", 30.6535, 104.1855, false));
            options.findViewById(R.id.choose_tv).performClick();
        }
        // The loop's end has the library's coordinates but an empty name, so it is a second route
        // beside the first. Its two sends leave one entry: 1 + 1 = 2.
        assertEquals(2, ((ListView) options.findViewById(R.id.result_list_view)).getAdapter().getCount());
        // Clear empties the history list.
        options.findViewById(R.id.btn_clear).performClick();
        assertEquals(0, ((ListView) options.findViewById(R.id.result_list_view)).getAdapter().getCount());
    }

    @Test
    public void resultDrawsTheRouteWithWalkerThenCar() throws Exception {
        NavigationResultActivity result = route(bean(new LocationBean("中心广场", 30.6507, 104.1865, true), LIBRARY));
        FloorMapView2.FloorItemsManager items = ReflectionHelpers.getField(result, "floorItemsManager");
        // The first draw uses the walker: one line, a start and an end label, and personMaker
        // among the markers.
        assertEquals(1, items.getLines().size());
        List<String> texts = new ArrayList<>();
        for (MapLabel label : ReflectionHelpers.<List<MapLabel>>getField(result, "labels")) {
            texts.add(label.text);
        }
        assertEquals(List.of("起点", "终点"), texts);
        List<MapMarker> markers = ReflectionHelpers.getField(result, "markers");
        assertTrue(markers.contains(ReflectionHelpers.getField(result, "personMaker")));

        // Switching to car and going again brings in carMaker while the marker count stays at 3.
        result.findViewById(R.id.drive_img).performClick();
        result.findViewById(R.id.choose_tv).performClick();
        waitUntil(() -> markers.contains(ReflectionHelpers.getField(result, "carMaker")));
        assertEquals(3, markers.size());

        LocationService.locationResult = MapSearchActivityTest.fix(104.1865, 30.6507); // locate me keeps the route's markers
        result.findViewById(R.id.location).performClick();
        // locationResult is static, so it is cleared right after the click to keep the fix from
        // reaching later tests.
        LocationService.locationResult = null;
        List<MapMarker> shown = ReflectionHelpers.getField(ReflectionHelpers.getField(
                ReflectionHelpers.<FloorMapView2>getField(result, "floorMapView").getMapView(), "mc"), "mapMarkers");
        // The map controller's shown markers must hold every route marker plus startMaker2.
        assertTrue(shown.containsAll(markers) && shown.contains(ReflectionHelpers.getField(result, "startMaker2")));
    }

    @Test
    public void outsideTheCampus() throws Exception {
        // an end outside the box: toast, no route
        NavigationOptionsActivity options = open(NavigationOptionsActivity.class, new Intent());
        org.greenrobot.eventbus.EventBus.getDefault().post(new LocationBean("", 30.6507, 104.1865, true));
        org.greenrobot.eventbus.EventBus.getDefault().post(new LocationBean("", 30.70, 104.1865, false));
        // The end at latitude 30.70 is refused with a toast before any screen is started.
        options.findViewById(R.id.choose_tv).performClick();
        assertEquals("您不在校园范围内,不能为你导航请在地图选点", toast());
        assertEquals(null, shadowOf(options).getNextStartedActivity());

        // my location without a fix (0, 0) as the start: the route starts at the south gate
        InputPositionActivity input = open(InputPositionActivity.class, new Intent().putExtra("isStart", true));
        input.findViewById(R.id.my_location).performClick();
        LocationBean mine = (LocationBean) shadowOf(input).getResultIntent().getSerializableExtra("LocationBean");
        assertEquals("我的位置", mine.getName());
        NavigationResultActivity result = route(bean(mine, LIBRARY));
        assertEquals("您不在校园范围内,默认起点在南校门", toast());
        // startLonlat holds longitude first; it must equal the fixed fallback within 1e-9.
        assertEquals(104.1845657754556, ReflectionHelpers.<double[]>getField(result, "startLonlat")[0], 1e-9);
    }

    @Test
    public void keywordPickIsReturnedAndSaved() throws Exception {
        InputPositionActivity input = open(InputPositionActivity.class, new Intent().putExtra("isStart", true));
        ((TextView) input.findViewById(R.id.edit_location)).setText("图书馆");
        // The search result list gets its adapter only when the answer comes back, hence the wait.
        input.findViewById(R.id.search).performClick();
        ListView results = (ListView) input.findViewById(R.id.result_lisview);
        waitUntil(() -> results.getAdapter() != null);
        shadowOf(results).performItemClick(0);
        // Code 100 marks a keyword pick. The returned bean carries true, as this screen was opened
        // with isStart true.
        assertEquals(100, shadowOf(input).getResultCode());
        LocationBean picked = (LocationBean) shadowOf(input).getResultIntent().getSerializableExtra("LocationBean");
        assertEquals(new LocationBean("图书馆", 30.6535, 104.1855, true), picked);

        // A screen opened without isStart lists the earlier pick first in its history; picking it
        // returns code 101 and an equal bean.
        input = open(InputPositionActivity.class, new Intent());
        shadowOf((ListView) input.findViewById(R.id.history_listView)).performItemClick(0);
        assertEquals(101, shadowOf(input).getResultCode());
        assertEquals(picked, shadowOf(input).getResultIntent().getSerializableExtra("LocationBean"));
    }

    @Test
    public void mapTapAndConfirmPostsThePointAndClosesBothScreens() throws Exception {
        NavigationOptionsActivity options = open(NavigationOptionsActivity.class, new Intent());
        InputPositionActivity input = open(InputPositionActivity.class, new Intent());
        // The chooser is built from the intent this click started.
        input.findViewById(R.id.choose_location).performClick();
        ChooseLocationActivity choose = Robolectric.buildActivity(ChooseLocationActivity.class, shadowOf(input).getNextStartedActivity()).setup().get();
        // Taps are only sent once the chooser reports its map loaded.
        waitUntil(() -> ReflectionHelpers.<Boolean>getField(choose, "isLoadMapFinish"));

        // The confirm button stays hidden until a point is tapped.
        assertFalse(choose.findViewById(R.id.yesBtn).isShown());
        View map = ReflectionHelpers.<FloorMapView2>getField(choose, "floorMapView").getMapView();
        // Down and up 50 ms apart at the map's centre form the tap that picks a point.
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, map.getWidth() / 2f, map.getHeight() / 2f, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f, 0));
        String shown = ((TextView) choose.findViewById(R.id.title)).getText().toString();
        // The title then starts with a bracket and a longitude that begins with 104.18; the full
        // text is the failure message.
        assertTrue(shown, shown.startsWith("[104.18"));

        assertTrue(choose.findViewById(R.id.yesBtn).isShown());
        choose.findViewById(R.id.yesBtn).performClick();
        // Confirming finishes both the chooser and the input screen. The options screen, opened
        // first, receives the point through the post and shows that an end was chosen.
        assertTrue(choose.isFinishing() && input.isFinishing());
        assertEquals("终点已选择", ((TextView) options.findViewById(R.id.end_location)).getText().toString());
    }
}
