/*
 * Exercises the 2D map tab of the main tabs: tapping a building, switching floors, clearing
 * results, locating the user and showing a search pick. Before each test the stub server is
 * started and a fake fix outside the campus is placed in the static
 * LocationService.locationResult. The activity is then opened, and setup waits until the loading
 * wave is gone so the map data is in place. The fix is cleared afterwards because the static
 * outlives the test. The marker count is read from the map view's private "mc" controller, fetched
 * by reflection.
 */
package com.zalmevex.chengduuniversity.modules.tab;

import static com.zalmevex.chengduuniversity.modules.search.activity.MapSearchActivityTest.fix;
import static com.zalmevex.chengduuniversity.modules.search.activity.MapSearchActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevex.chengduuniversity.R;
import com.zalmevex.chengduuniversity.modules.search.bean.SearchBean;
import com.zalmevex.chengduuniversity.service.LocationService;
import com.zalmevex.mapview.cobject.MapController;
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

@RunWith(RobolectricTestRunner.class)
public class Data2DMapFragmentTest {
    private MainTabAcitivity2 activity;
    private View root;
    private FloorMapView2 map;
    /**
     * The map view's controller. Its showMarkers list counts the markers currently shown.
     */
    private MapController mc;

    @Before
    public void openLoadedMap() throws Exception {
        CampusServer.start();
        LocationService.locationResult = fix(104.0, 30.0); // outside the campus
        activity = Robolectric.buildActivity(MainTabAcitivity2.class).setup().get();
        root = activity.getSupportFragmentManager().findFragmentById(R.id.main_tab_content).getView();
        map = (FloorMapView2) root.findViewById(R.id.floorMapView);
        mc = ReflectionHelpers.getField(map.getMapView(), "mc");
        // The wave view turns GONE once the map data has loaded. Every test relies on the loaded
        // buildings and floors.
        waitUntil(() -> root.findViewById(R.id.waveLoadingView).getVisibility() == View.GONE);
    }

    @After
    public void noFix() {
        // Cleared so the next test or test class starts with no fix.
        LocationService.locationResult = null;
    }

    private ListView results() {
        return (ListView) root.findViewById(R.id.result_list_view);
    }

    @Test
    public void tapListsTheBuildingAndTheFloorListSwitchesFloors() throws Exception {
        // Centering on these coordinates puts the library, away from its rooms, under the view's
        // middle point, where the tap below lands.
        map.getLMap().setMapCenter(new double[]{104.1862, 30.6540}); // the library, off its rooms
        View mapView = map.getMapView();
        long t = SystemClock.uptimeMillis();
        // An ACTION_DOWN followed by an ACTION_UP 50 ms later at the same centre point makes a
        // single tap.
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, mapView.getWidth() / 2f, mapView.getHeight() / 2f, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, mapView.getWidth() / 2f, mapView.getHeight() / 2f, 0));
        assertEquals("图书馆", ((SearchBean) results().getAdapter().getItem(0)).getName());

        root.findViewById(R.id.floor).performClick();
        ListView floors = (ListView) root.findViewById(R.id.floor_listview);
        // The library offers two floors. Row 1 is the second, which the label below then shows as
        // 2F.
        assertEquals(2, floors.getAdapter().getCount());
        shadowOf(floors).performItemClick(1);
        // The fragment's private map data helper is read to count the polygons drawn for the
        // chosen floor.
        com.zalmevex.enclose.LoadMapDataUtil util = ReflectionHelpers.getField(
                activity.getSupportFragmentManager().findFragmentById(R.id.main_tab_content), "loadmaputil");
        assertEquals(3 + 3, util.getPolygons().size()); // floor 2: 3 building footprints, 3 rooms
        assertEquals("2F", ((TextView) root.findViewById(R.id.floor)).getText().toString());

        root.findViewById(R.id.clear).performClick();
        // Clear empties the result list that the tap filled.
        assertEquals(0, results().getAdapter().getCount());
    }

    @Test
    public void locateMeMarksOnlyInsideTheCampus() {
        root.findViewById(R.id.location).performClick();
        // The setup fix at 104.0, 30.0 lies outside the campus, so the toast appears and no marker
        // is added.
        assertEquals("您不在校园范围内，无法定位!",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
        assertEquals(0, mc.showMarkers.size());

        // A fix inside the campus, near the library's coordinates.
        LocationService.locationResult = fix(104.1855, 30.6535);
        // The reset lets the null check below tell whether this second click raised a toast.
        ShadowToast.reset();
        root.findViewById(R.id.location).performClick();
        assertNull(ShadowToast.getLatestToast());
        assertEquals(1, mc.showMarkers.size());
    }

    @Test
    public void aSearchPickShowsItsMarkerAndRow() {
        long t = SystemClock.uptimeMillis();
        // An ACTION_UP on the search field opens the search screen, started for a result.
        root.findViewById(R.id.edit_search).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
        SearchBean pick = new SearchBean();
        pick.setId("1020200002");
        pick.setName("图书馆自习室");
        pick.setLocation(new double[]{104.1848, 30.6540});
        ArrayList<SearchBean> picks = new ArrayList<>();
        picks.add(pick);
        SearchBean noCoordinates = new SearchBean();
        noCoordinates.setName("校史馆");
        picks.add(noCoordinates);
        // Result code 100 with a "SearchBeans" list is how the fragment receives search picks.
        // Here the list holds one place with coordinates and one without.
        shadowOf(activity).receiveResult(search, 100, new Intent().putParcelableArrayListExtra("SearchBeans", picks));

        assertEquals(1, mc.showMarkers.size()); // the place without coordinates is listed, unmarked
        assertEquals(2, results().getAdapter().getCount());
        // After the pick, the floor selector shows 2F.
        assertEquals("2F", ((TextView) root.findViewById(R.id.floor)).getText().toString());
    }
}
