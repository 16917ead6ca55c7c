/*
 * Shows that drawTextOnBitmapCenter draws its text onto a new bitmap. The source is decoded from
 * PNG bytes, as from a file, and after the call it is still white at its centre. Dark pixels along
 * the middle row of the result show the text was drawn.
 */
package com.zalmevex.mapview.util.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilTest {

    @Test
    public void textIsDrawnOnACopyOfTheBitmap() {
        Bitmap plain = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        plain.eraseColor(Color.WHITE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        plain.compress(Bitmap.CompressFormat.PNG, 100, png);
        // BitmapFactory returns an immutable bitmap by default, so drawing on it needs a mutable
        // copy.
        Bitmap white = BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size()); // as loaded from a file
        Bitmap marked = ImageUtil.drawTextOnBitmapCenter(white, "■■", 30, Color.BLACK);
        int dark = 0;
        for (int x = 0; x < 60; x++) {
            // Counts pixels with a red channel below 128 along row 20, the vertical middle of the
            // 40-pixel-high image.
            dark += Color.red(marked.getPixel(x, 20)) < 128 ? 1 : 0;
        }
        assertTrue(dark > 0);
        assertEquals(Color.WHITE, white.getPixel(30, 20));
    }
}
