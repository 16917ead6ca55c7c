package com.zalmevex.chengduuniversity.utils;

import android.content.Context;
import android.graphics.RectF;

import com.zalmevex.mapview.MapView;

/** Helpers for the map screens. */
public class ZMapUtil {

    /** A marker's screen rectangle around its point: left, up, right and down in dp. */
    public static RectF pointRectF(Context context, float left, float top, float right, float bottom) {
        // Values are in dp, scaled by density. left and top are negated so the rectangle reaches
        // up and left of the point. At density 2, 15 dp each way gives (-30, -30, 30, 30).
        float d = context.getResources().getDisplayMetrics().density;
        return new RectF(-left * d, -top * d, right * d, bottom * d);
    }

    /** The location marker's rectangle: 15 dp around its point. */
    public static RectF getRectF(Context context) {
        return pointRectF(context, 15, 15, 15, 15);
    }

    /** The world point of a lon/lat. */
    public static float[] map2World2f(MapView.LMap lMap, double[] lonlat) {
        float[] world = new float[2];
        // Only the first two values are copied, so a longer array is accepted.
        lMap.getMapCalculator().transformMapToWorld2f(new double[]{lonlat[0], lonlat[1]}, world);
        return world;
    }

    /** The text size of the map's labels. */
    public static float font_size(MapView.LMap lMap) {
        // 15 dp in pixels, which is 45 at density 3.
        return 15 * lMap.getDensity();
    }
}
