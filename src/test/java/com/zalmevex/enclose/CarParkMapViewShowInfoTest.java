/*
 * Checks how CarParkMapViewShowInfo builds its targets and when it asks for navigation or
 * animation. createShowInfoNavigateToRememberCarberth reads the remember_carberth table and gives
 * null when it is empty. With a row, it yields the park's root keys and an action on the
 * remembered floor and berth. The type bit flags (ATTR_POINT, ATTR_DATA_KEYS, ATTR_CARBERTH_ID,
 * ACTION_ANIMATE_TO) decide needAnimateTo and what getAcionInfo returns.
 */
package com.zalmevex.enclose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zalmevex.mapview.data.SQLiteData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CarParkMapViewShowInfoTest {

    @Test
    public void navigatesToRememberedBerthOnlyWithATarget() {
        Application app = RuntimeEnvironment.getApplication();
        assertNull(CarParkMapViewShowInfo.createShowInfoNavigateToRememberCarberth(app));
        // Row columns in order: car park id, park name, floor data keys, berth id; the root keys
        // ALL,1020 come from the first of these.
        new SQLiteData(app).getWritableDatabase().execSQL("INSERT INTO remember_carberth VALUES (?, ?, ?, ?)",
                new Object[] {1020, "成都大学", "ALL,1020,102010", 7});
        CarParkMapViewShowInfo remembered = CarParkMapViewShowInfo.createShowInfoNavigateToRememberCarberth(app);
        assertEquals("ALL,1020", remembered.rootDataKeys);
        assertTrue(remembered.needNavigation());
        assertEquals(7, remembered.getAcionInfo().carberthid);
        assertEquals("ALL,1020,102010", remembered.getAcionInfo().dataKeys);

        // The park id 1020 is taken from the second part of the keys.
        CarParkMapViewShowInfo park = CarParkMapViewShowInfo.createShowInfo("ALL,1020");
        assertEquals(1020, park.singlepark.carparkid);
        assertFalse(park.needNavigation());
        // a point goes before a berth id, and a point alone on no floor is no target
        park.type |= CarParkMapViewShowInfo.ATTR_POINT | CarParkMapViewShowInfo.ACTION_ANIMATE_TO;
        park.point = new double[] {104.18, 30.65};
        // Fails because ATTR_DATA_KEYS is not yet set, even though a point is present.
        assertFalse(park.needAnimateTo());
        park.type |= CarParkMapViewShowInfo.ATTR_DATA_KEYS | CarParkMapViewShowInfo.ATTR_CARBERTH_ID;
        park.carberthid = 3;
        assertTrue(park.needAnimateTo());
        // With both a point and a berth flagged, the action keeps the point and reports the berth
        // as -1.
        assertEquals(-1, park.getAcionInfo().carberthid);
        assertEquals(104.18, park.getAcionInfo().point[0], 0);
    }
}
