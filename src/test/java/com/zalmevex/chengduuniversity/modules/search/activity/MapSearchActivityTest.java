/*
 * Tests MapSearchActivity's keyword search, its department grid and its pick history against
 * CampusServer. A location fix is placed in LocationService's static field before each test and
 * cleared after. The fix and waitUntil helpers are public static and are also used by
 * NavigationTest. A search types a word, clicks the button and waits until either the result list
 * or the error image is visible.
 */
package com.zalmevex.chengduuniversity.modules.search.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevex.chengduuniversity.R;
import com.zalmevex.chengduuniversity.modules.search.bean.SearchBean;
import com.zalmevex.chengduuniversity.service.LocationService;
import com.zalmevex.mixlocation.MixLocation;
import com.zalmevex.stub.server.CampusServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MapSearchActivityTest {

    @Before
    public void server() throws Exception {
        CampusServer.start();
        // The fix at longitude 104.19, latitude 30.65 is in place before any screen opens; fix
        // takes longitude first.
        LocationService.locationResult = fix(104.19, 30.65);
    }

    @After
    public void noFix() {
        LocationService.locationResult = null;
    }

    /** A location fix, made without MixLocation.getInstance() (its singleton would outlive this test). */
    public static MixLocation.MixLocationResult fix(double lon, double lat) {
        // Calls the MixLocationResult constructor reflectively, passing null for its single
        // MixLocation parameter.
        MixLocation.MixLocationResult fix = ReflectionHelpers.callConstructor(MixLocation.MixLocationResult.class,
                ReflectionHelpers.ClassParameter.from(MixLocation.class, null));
        fix.longitude = lon;
        fix.latitude = lat;
        return fix;
    }

    /**
     * Up to 300 rounds of a 20 ms sleep and a main-looper idle. Unlike ChooseRoomActivityTest's
     * waitFor, idle() runs only tasks already due and does not move the clock forward.
     */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static MapSearchActivity open() {
        return Robolectric.buildActivity(MapSearchActivity.class, new Intent().putExtra("zoneid", "1020")).setup().get();
    }

    private static ListView search(MapSearchActivity activity, String word) throws InterruptedException {
        final ListView results = (ListView) activity.findViewById(R.id.result_list_view);
        ((TextView) activity.findViewById(R.id.search_edit)).setText(word);
        activity.findViewById(R.id.search_btn).performClick();
        // Either outcome ends the wait, so a search with no hits returns too; callers check which
        // one appeared.
        waitUntil(() -> results.getVisibility() == View.VISIBLE || activity.findViewById(R.id.error_img).getVisibility() == View.VISIBLE);
        return results;
    }

    @Test
    public void keywordListsMatchingPlacesAndPickReturnsThemElseErrorImage() throws Exception {
        MapSearchActivity activity = open();
        ListView results = search(activity, "图书馆");
        // 图书馆 and its 自习室; the square (type Point) is left out
        assertEquals(2, results.getAdapter().getCount());

        shadowOf(results).performItemClick(0);
        // A pick returns code 100 with the picked beans as a parcelable list; getLocation()[0] is
        // the longitude.
        assertEquals(100, shadowOf(activity).getResultCode());
        ArrayList<SearchBean> picked = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("SearchBeans");
        assertEquals("图书馆", picked.get(0).getName());
        assertEquals(104.1855, picked.get(0).getLocation()[0], 1e-9);

        activity = open();
        // A word with no match leaves the error image visible.
        search(activity, "无此地方");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_img).getVisibility());
    }

    @Test
    public void departmentListsAllItsOrganizations() throws Exception {
        MapSearchActivity activity = open();
        final android.widget.GridView grid = (android.widget.GridView) activity.findViewById(R.id.department_view);
        waitUntil(() -> grid.getAdapter() != null);
        // The grid shows 3 departments once its adapter is set.
        assertEquals(3, grid.getAdapter().getCount());

        final ListView results = (ListView) activity.findViewById(R.id.result_list_view);
        shadowOf(grid).performItemClick(2); // 服务机构: two organizations, one without coordinates
        waitUntil(() -> results.getVisibility() == View.VISIBLE);
        // Both organizations are listed, including the one without coordinates.
        assertEquals(2, results.getAdapter().getCount());
    }

    @Test
    public void departmentEndsWhenItsOrganizationsAreRefusedOrUnreachable() throws Exception {
        try {
            for (String answer : new String[] {"{\"status\":\"false\"}", null}) { // null: HTTP 404
                // Swaps the server's handler for map_getDepartmentById for each answer in turn;
                // returning null makes a 404.
                CampusServer.register("map_getDepartmentById", params -> answer);
                MapSearchActivity activity = open();
                final android.widget.GridView grid = (android.widget.GridView) activity.findViewById(R.id.department_view);
                waitUntil(() -> grid.getAdapter() != null);
                final ListView results = (ListView) activity.findViewById(R.id.result_list_view);
                shadowOf(grid).performItemClick(2);
                waitUntil(() -> results.getVisibility() == View.VISIBLE);
                // In both cases the list still becomes visible, but empty.
                assertEquals(0, results.getAdapter().getCount());
            }
        } finally {
            CampusServer.stop(); // the next start answers organizations again
        }
    }

    @Test
    public void historyKeepsTheLastThreePicks() throws Exception {
        // Each of the four rounds opens a fresh screen and picks a different row, 0 to 3, of the
        // same search.
        for (int i = 0; i < 4; i++) {
            MapSearchActivity activity = open();
            shadowOf(search(activity, "馆")).performItemClick(i);
        }
        ListView history = (ListView) open().findViewById(R.id.history_list_view);
        // Four picks leave three history rows.
        assertEquals(3, history.getAdapter().getCount());
        assertEquals("图书馆自习室", ((SearchBean) history.getAdapter().getItem(0)).getName());
    }
}
