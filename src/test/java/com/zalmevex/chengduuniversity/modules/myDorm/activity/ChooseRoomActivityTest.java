/*
 * Exercises ChooseRoomActivity against CampusServer, using ReflectionHelpers to reach private
 * fields and to wait for the floor map and its polygons. The first test taps a bed on the map,
 * then the right region of the bed's label to open the room dialog, pages the photos and confirms
 * check-in. It then reopens the screen to see the new state of the beds. The second test picks a
 * floor again and checks that no polygons are doubled. The third covers a student without a room
 * and one the server rejects. The user each screen loads for is the code saved in UserUtils just
 * before opening it.
 */
package com.zalmevex.chengduuniversity.modules.myDorm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevex.chengduuniversity.R;
import com.zalmevex.chengduuniversity.modules.myDorm.bean.BedInfoBean;
import com.zalmevex.chengduuniversity.modules.myDorm.presenter.ChooseRoomPresenter;
import com.zalmevex.chengduuniversity.utils.UserUtils;
import com.zalmevex.enclose.LoadMapDataUtil;
import com.zalmevex.mapview.MapView;
import com.zalmevex.mapview.cobject.MapController;
import com.zalmevex.mapview.cobject.MapLabel;
import com.zalmevex.mapview.util.utils.URLUtil;
import com.zalmevex.mapview.views.FloorMapView2;
import com.zalmevex.stub.server.CampusServer;
import com.zalmevex.stub.shadows.ShadowMapController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ChooseRoomActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void server() throws Exception {
        CampusServer.start();
        URLUtil.rootURL = app.getString(R.string.base_url); // as the main tabs' 2D map sets it
    }

    @After
    public void stopServer() {
        CampusServer.stop();
    }

    @Test
    public void aFreeBedTappedAndCheckedInOpensTheConfirmationAndIsTakenAfterwards() throws Exception {
        UserUtils.saveUserCodePwd(app, "201510101", "x");
        ChooseRoomActivity activity = open();
        waitFor(() -> ReflectionHelpers.getField(activity, "floorMapView") != null); // made on the server's answer
        FloorMapView2 floorMap = ReflectionHelpers.getField(activity, "floorMapView");
        MapController mc = ReflectionHelpers.getField(floorMap.getMapView(), "mc");
        List<?> beds = ReflectionHelpers.getField(activity, "mapPolygons");
        // Waits until every bed polygon the activity built has been handed to the map controller,
        // so the tap below can land on one.
        waitFor(() -> !beds.isEmpty() && ReflectionHelpers.<List<?>>getField(mc, "mapPolygons").containsAll(beds));

        float[] world = new float[2];
        // Turns a longitude/latitude pair into the map's world coordinates; the tap there must hit
        // bed 1101-1, as the label text asserts.
        floorMap.getLMap().getMapCalculator().transformMapToWorld2f(new double[] {104.1925, 30.6546}, world);
        // The shadow's tap at that world point puts the hit bed's label first in the controller's
        // mapLabels.
        ShadowMapController.tapAtWorld(mc, world);
        MapLabel label = ReflectionHelpers.<List<MapLabel>>getField(mc, "mapLabels").get(0);
        assertEquals("1101-1号床", label.text);
        // Draws the label once on a throwaway 10x10 bitmap before its rightRegion is read.
        label.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        float[] right = ReflectionHelpers.getField(label, "rightRegion");
        // Taps the centre of rightRegion, ((left + right) / 2, (top + bottom) / 2), in the map
        // view's own coordinates.
        tap(floorMap.getMapView(), (right[0] + right[2]) / 2, (right[1] + right[3]) / 2);
        // The details dialog is the latest one once it has an ok button.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null);
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("宿舍1101", ((TextView) details.findViewById(R.id.room_name)).getText().toString());

        ((GridView) details.findViewById(R.id.grid_photo)).performItemClick(null, 1, 1);
        // Clicking the second photo opens a viewer whose pager holds 2 pages.
        assertEquals(2, ((ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.viewPager)).getAdapter().getCount());
        details.findViewById(R.id.ok).performClick();
        // Confirming check-in finishes the activity and shows a toast. The intent it started opens
        // MyDormActivity, whose message must report the stay.
        waitFor(activity::isFinishing);
        assertEquals("入住成功", toast());
        Intent next = shadowOf(activity).getNextStartedActivity();
        MyDormActivity myDorm = Robolectric.buildActivity(MyDormActivity.class, next).setup().get();
        assertTrue(((TextView) myDorm.findViewById(R.id.message)).getText().toString().contains("成功入住"));

        // A second screen reloads the bed list. The loop joins the names of beds whose isChange is
        // 0, each followed by a space, and expects exactly 1101-1 then 1101-2.
        ChooseRoomPresenter again = ReflectionHelpers.getField(open(), "presenter");
        waitFor(() -> again.getBedInfoBeanList() != null);
        StringBuilder taken = new StringBuilder();
        for (BedInfoBean bed : again.getBedInfoBeanList()) {
            taken.append(bed.getIsChange() == 0 ? bed.getBedName() + " " : "");
        }
        assertEquals("1101-1号床 1101-2号床 ", taken.toString());
    }

    @Test
    public void pickingAFloorAgainDrawsItsRoomsAndBedsOnce() throws Exception {
        UserUtils.saveUserCodePwd(app, "201510101", "x");
        ChooseRoomActivity activity = open();
        waitFor(() -> ReflectionHelpers.getField(activity, "loadmaputil") != null);
        LoadMapDataUtil map = ReflectionHelpers.getField(activity, "loadmaputil");
        List<?> rooms = ReflectionHelpers.getField(activity, "mapPolygons");
        waitFor(() -> !rooms.isEmpty() && map.getPolygons().containsAll(rooms));
        // Polygon count with the floor drawn once; after picking floor 0 again and letting the
        // timed redraws run, the count must be unchanged.
        int count = map.getPolygons().size();
        ((ListView) activity.findViewById(R.id.floor_listview)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the beds switch the key again after 2 s
        assertEquals(count, map.getPolygons().size());
    }

    @Test
    public void noRoomShowsTheErrorImageAndAServerErrorItsMessageThenCloses() throws Exception {
        // With code 201620202 the screen shows the error image and hides the map touch area.
        UserUtils.saveUserCodePwd(app, "201620202", "x");
        ChooseRoomActivity noRoom = open();
        waitFor(() -> noRoom.findViewById(R.id.error_img).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, noRoom.findViewById(R.id.map_touch).getVisibility());

        // With code 1999999 the server's message appears as a toast and the activity finishes.
        UserUtils.saveUserCodePwd(app, "1999999", "x");
        ChooseRoomActivity unknown = open();
        waitFor(unknown::isFinishing);
        assertEquals("未找到该考生的住宿信息", toast());
    }

    /**
     * Every open passes zoneid 1020 and runs the full create, start and resume setup.
     */
    private ChooseRoomActivity open() {
        return Robolectric.buildActivity(ChooseRoomActivity.class,
                new Intent(app, ChooseRoomActivity.class).putExtra("zoneid", "1020")).setup().get();
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /**
     * A down and an up at the same point and time, which the map view takes as a tap.
     */
    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Runs the main looper, its clock with it, until the condition holds (at most 10 s). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of a 20 ms sleep plus 50 ms of looper time. Sleeping lets background
        // threads progress, and idling runs what they posted along with timed callbacks.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(condition.getAsBoolean());
    }
}
