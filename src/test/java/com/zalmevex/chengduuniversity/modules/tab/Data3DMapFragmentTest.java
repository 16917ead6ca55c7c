/*
 * Tests the 3D tab: the category menu toggling marker groups, the cached background tile, and
 * tapping a building label to open its detail. It also covers a category reply that is not JSON,
 * the cached categories used when the server is down, and a search result's label. open() saves
 * zone 1023's config from the server's mapconfig.json and switches to the 3D tab. It then waits
 * for the four menu rows and the six category markers, and fills the menu and map fields that
 * tap() reads. The server is stopped after every test.
 */
package com.zalmevex.chengduuniversity.modules.tab;

import static com.zalmevex.chengduuniversity.modules.start.StartActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalmevex.chengduuniversity.R;
import com.zalmevex.chengduuniversity.modules.bean.ToConfigureBeen;
import com.zalmevex.chengduuniversity.modules.data3D.activity.DeliteActivity;
import com.zalmevex.chengduuniversity.modules.search.bean.SearchBean;
import com.zalmevex.chengduuniversity.modules.data3D.bean.PointBean;
import com.zalmevex.chengduuniversity.utils.UserUtils;
import com.zalmevex.mapview.cobject.MapController;
import com.zalmevex.mapview.cobject.MapLabel;
import com.zalmevex.mapview.cobject.MapPolygon;
import com.zalmevex.stub.server.CampusServer;
import com.zalmevex.stub.shadows.ShadowMapController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Data3DMapFragmentTest {
    private ListView menu;
    /**
     * The 3D map view's private controller. Its showMarkers and showLabels lists are what the
     * assertions inspect.
     */
    private MapController map;

    /** Opens the main tabs on the 3D tab with zone 1023's saved config, once its 4 category rows are shown. */
    private Data3DMapFragment open() throws Exception {
        UserUtils.save3DData(RuntimeEnvironment.getApplication(),
                JSON.parseObject(CampusServer.read("user/mapconfig.json")).getObject("1023", ToConfigureBeen.class), "1023");
        MainTabAcitivity2 tabs = Robolectric.buildActivity(MainTabAcitivity2.class).setup().get();
        tabs.findViewById(R.id.tab_3d).performClick();
        // The 3D fragment's views exist only after the tab switch has run, so wait for the menu
        // before reading it.
        waitFor(() -> tabs.findViewById(R.id.left_listview) != null);
        menu = (ListView) tabs.findViewById(R.id.left_listview);
        map = ReflectionHelpers.getField(tabs.findViewById(R.id.main_mmv_map3d), "mc");
        // Four rows: three categories plus the clear row at position 3.
        waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getCount() == 4);
        Data3DMapFragment page = (Data3DMapFragment) tabs.getSupportFragmentManager().findFragmentById(R.id.main_tab_content);
        // the markers come from the icon fetches' callbacks
        Map<String, List<?>> tagmap = ReflectionHelpers.getField(page, "tagmap");
        // Six markers in total across the three categories. Waiting on the sum means every fetch
        // callback has run before a test taps a row.
        waitFor(() -> tagmap.get("餐饮").size() + tagmap.get("购物").size() + tagmap.get("教育").size() == 6);
        return page;
    }

    /**
     * Clicks a menu row and returns how many markers are now shown, so each assertion sees a
     * running total.
     */
    private int tap(int row) {
        menu.performItemClick(null, row, row);
        return map.showMarkers.size();
    }

    @After
    public void stop() {
        CampusServer.stop();
    }

    @Test
    public void aCategoryAddsItsMarkersASecondTapRemovesThemAndClearRemovesAll() throws Exception {
        CampusServer.start();
        open();
        assertEquals("清除", ((PointBean) menu.getAdapter().getItem(3)).getName());
        // Row 0 adds 2 markers. Row 2 adds 3, giving 5. Row 0 again removes its 2, leaving 3. Row
        // 1 adds 1, giving 4. Row 3, the clear row, removes all, giving 0. The groups of 2, 1 and
        // 3 add up to the six awaited in open().
        assertEquals(2, tap(0));
        assertEquals(5, tap(2));
        assertEquals(3, tap(0));
        assertEquals(4, tap(1));
        assertEquals(0, tap(3));
        // Clearing also resets row 2's background, which was still selected, to the transparent
        // colour resource.
        assertEquals(R.color.touming, ((PointBean) menu.getAdapter().getItem(2)).getBackgroudColor());
    }

    @Test
    public void theBackgroundTileIsCachedAndATappedBuildingsLabelButtonOpensItsDetail() throws Exception {
        CampusServer.start();
        Data3DMapFragment page = open();
        List<MapPolygon> buildings = ReflectionHelpers.getField(page, "polygons");
        // Wait for the four building polygons before tapping one.
        waitFor(() -> buildings.size() == 4);
        // The tile is stored as "1-0-0" in the zone's external "map1023" folder. The poll waits
        // for the write to finish.
        File tile = new File(page.getContext().getExternalFilesDir("map1023"), "1-0-0");
        waitFor(tile::exists);
        assertTrue(tile.exists());
        // Tapping at the first building's world centre puts its label first in showLabels.
        ShadowMapController.tapAtWorld(map, buildings.get(0).centerWorld);
        MapLabel label = map.showLabels.get(0);
        assertEquals("图书馆", label.text);
        // The label is drawn once on a 480 by 800 bitmap before its rightRegion bounds are read.
        label.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        float[] button = ReflectionHelpers.getField(label, "rightRegion");
        View mapView = page.getView().findViewById(R.id.main_mmv_map3d);
        // Elements 0 and 2 are averaged for x and elements 1 and 3 for y, which reads the region
        // as left, top, right, bottom. The tap then lands in its middle.
        float x = (button[0] + button[2]) / 2, y = (button[1] + button[3]) / 2;
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        Intent detail = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(DeliteActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the first building's id, "1".
        assertEquals("1", detail.getStringExtra("id"));

        buildings.get(1).obj = "2/"; // a building with no name gets an empty label
        ShadowMapController.tapAtWorld(map, buildings.get(1).centerWorld);
        assertEquals("", map.showLabels.get(0).text);
    }

    @Test
    public void aCategoryReplyThatIsNotJsonIsADataError() throws Exception {
        CampusServer.start();
        // A handler answering HTML makes the category reply unparsable. The expected result is the
        // "数据错误" (data error) toast.
        CampusServer.register("map3D_getCategoryAndPoints", params -> "<html>busy</html>");
        UserUtils.save3DData(RuntimeEnvironment.getApplication(),
                JSON.parseObject(CampusServer.read("user/mapconfig.json")).getObject("1023", ToConfigureBeen.class), "1023");
        MainTabAcitivity2 tabs = Robolectric.buildActivity(MainTabAcitivity2.class).setup().get();
        tabs.findViewById(R.id.tab_3d).performClick();
        // No menu rows appear in this case, so the test waits for the toast instead.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("数据错误", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText());
    }

    @Test
    public void withTheServerDownTheCategoriesComeFromTheCache() throws Exception {
        CampusServer.start();
        open();
        // With the server stopped, the second open() still reaches four rows and six markers. That
        // data can only come from what the first open stored.
        CampusServer.stop();
        open();
        // Row 0 gives the same 2 markers as in the online test.
        assertEquals(2, tap(0));
    }

    @Test
    public void aSearchResultShowsItsLabel() throws Exception {
        CampusServer.start();
        Data3DMapFragment page = open();
        SearchBean place = new SearchBean();
        place.setName("体育馆");
        place.setLocation(new double[] {104.1800, 30.6570});
        // onActivityResult is called directly with code 100 and a one-place list. The place's name
        // becomes the first shown label.
        page.onActivityResult(0, 100, new Intent().putParcelableArrayListExtra("SearchBeans", new ArrayList<>(List.of(place))));
        assertEquals("体育馆", map.showLabels.get(0).text);
    }
}
