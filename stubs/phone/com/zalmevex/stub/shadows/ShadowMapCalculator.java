/*
 * Stand-in for the native map calculator (libMapAPI): lon/lat <-> world for every pair of an array,
 * through MapNatives.Calculator.
 */
package com.zalmevex.stub.shadows;

import com.zalmevex.mapview.cobject.MapController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MapController.MapCalculator.class)
public class ShadowMapCalculator {

    @Implementation
    protected void transformMapToWorld2f(int calculatorPtr, double[] source, float[] dest) {
        MapNatives.<MapNatives.Calculator>get(calculatorPtr).toWorld(source, dest);
    }

    @Implementation
    protected void transformWorld2fToMap(int calculatorPtr, float[] source, double[] dest) {
        MapNatives.<MapNatives.Calculator>get(calculatorPtr).toMap(source, dest);
    }

    @Implementation
    protected float getMeterFromWorld(int calculatorPtr, float world) {
        return world * MapNatives.<MapNatives.Calculator>get(calculatorPtr).meterPerWorld();
    }

    @Implementation
    protected float getWorldFromMeter(int calculatorPtr, float meter) {
        return meter / MapNatives.<MapNatives.Calculator>get(calculatorPtr).meterPerWorld();
    }
}
