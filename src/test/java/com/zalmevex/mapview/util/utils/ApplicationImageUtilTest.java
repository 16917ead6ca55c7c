/*
 * Draws createCrossButtonBimap(100) and samples pixels: points on the arms at (50, 10) and (10,
 * 50) and the edge point (40, 20) are red, while the centre and (20, 20) are transparent, so the
 * plus is outlined, not filled.
 */
package com.zalmevex.mapview.util.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ApplicationImageUtilTest {

    @Test
    public void theCrossButtonIsARedPlusOutline() {
        Bitmap cross = ApplicationImageUtil.createCrossButtonBimap(100);
        assertEquals(Color.RED, cross.getPixel(50, 10));
        assertEquals(Color.RED, cross.getPixel(10, 50));
        assertEquals(Color.RED, cross.getPixel(40, 20));
        assertEquals(Color.TRANSPARENT, cross.getPixel(50, 50));
        assertEquals(Color.TRANSPARENT, cross.getPixel(20, 20));
    }
}
