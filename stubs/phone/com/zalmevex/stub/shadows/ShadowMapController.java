/*
 * Stand-in for the native side of MapController (libMapAPI): the controller's state lives in
 * MapNatives.Controller; moves and zooms take effect at once (no animation), every overlay given is
 * shown, and a tap ends in MapNatives' dispatch.
 */
package com.zalmevex.stub.shadows;

import com.zalmevex.mapview.cobject.MapController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@Implements(MapController.class)
public class ShadowMapController {
    @RealObject
    private MapController real;

    private MapNatives.Controller c() {
        return MapNatives.get(ReflectionHelpers.<Integer>getField(real, "objectPtr"));
    }

    @Implementation
    protected int newObject(int[] objectsPtrs) {
        MapNatives.Controller c = new MapNatives.Controller();
        c.mc = real;
        for (int i = 0; i < objectsPtrs.length; i++) {
            objectsPtrs[i] = MapNatives.put(new Object());
        }
        for (String f : new String[] {"needRefresh", "rotateAble", "skewAble"}) {
            ReflectionHelpers.setField(real, f, MapNatives.buffer(1));
        }
        ReflectionHelpers.setField(real, "skewRegion", MapNatives.buffer(8));
        c.calcPtr = MapNatives.put(c.calc);
        return MapNatives.put(c);
    }

    @Implementation
    protected void deleteObject(int objectPtr) {
        MapNatives.remove(objectPtr);
    }

    @Implementation
    protected void init(int objectPtr, float ratio, double[] mapRegion, double[] mapMoveBound, double maxResolution,
            int[] levelRegion, float density) {
        MapNatives.Controller c = MapNatives.get(objectPtr);
        c.calc.west = mapRegion[0];
        c.calc.north = mapRegion[3];
        c.calc.resolution = maxResolution;
        float[] center = new float[2];
        c.calc.toWorld(new double[] {(mapMoveBound[0] + mapMoveBound[2]) / 2, (mapMoveBound[1] + mapMoveBound[3]) / 2}, center);
        c.cx = center[0];
        c.cy = center[1];
    }

    @Implementation
    protected MapController.MapCalculator getMapCaculator(int objectPtr) {
        MapController.MapCalculator calc = real.new MapCalculator();
        ReflectionHelpers.setField(calc, "calculatorPtr", ((MapNatives.Controller) MapNatives.get(objectPtr)).calcPtr);
        ReflectionHelpers.setField(calc, "level", MapNatives.buffer(4));
        return calc;
    }

    @Implementation
    protected int[] getShowMapOverlaysIndices(int objectPtr, int type) {
        String[] lists = {"mapTexts", "mapLabels", "mapLines", "mapMarkers"};
        int[] ret = new int[ReflectionHelpers.<List<?>>getField(real, lists[type]).size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = i;
        }
        return ret;
    }

    @Implementation
    protected void refreshMapTexts(int objectPtr, int[] ptrs) {
        MapNatives.own(c(), ptrs);
    }

    @Implementation
    protected void refreshMapLabels(int objectPtr, int[] ptrs) {
        MapNatives.own(c(), ptrs);
    }

    @Implementation
    protected void refreshMapLines(int objectPtr, int[] ptrs) {
        MapNatives.own(c(), ptrs);
    }

    @Implementation
    protected void refreshMapMarkers(int objectPtr, int[] ptrs) {
        MapNatives.own(c(), ptrs);
    }

    @Implementation
    protected void animateZoomIn(int objectPtr) {
        c().setScale(c().scale * 2);
    }

    @Implementation
    protected void animateZoomOut(int objectPtr) {
        c().setScale(c().scale / 2);
    }

    @Implementation
    protected void animateToLonlat(int objectPtr, double[] lonlat) {
        setCenter(objectPtr, lonlat);
    }

    @Implementation
    protected void setCenter(int objectPtr, double[] lonlat) {
        MapNatives.Controller c = c();
        float[] w = new float[2];
        c.calc.toWorld(lonlat, w);
        c.cx = w[0];
        c.cy = w[1];
    }

    @Implementation
    protected void setScale(int objectPtr, float scale) {
        c().setScale(scale);
    }

    @Implementation
    protected float getScale(int objectPtr) {
        return c().scale;
    }

    @Implementation
    protected float getWorldPerPx(int objectPtr) {
        return 1 / c().pxPerWorld();
    }

    @Implementation
    protected void screenChange(int objectPtr, float width, float height) {
        c().width = width;
        c().height = height;
    }

    @Implementation
    protected void onTouch(int objectPtr, float[] points) {
        c().touch(points);
    }

    @Implementation
    protected void setOnScaleListener(int objectPtr, float[] scales, MapController.OnScaleListener listener) {
        c().needScales = scales == null ? new float[0] : scales.clone();
    }

    /** Taps the map at a world point, as a finger at its screen point would. */
    public static void tapAtWorld(MapController mc, float[] world) {
        MapNatives.Controller c = MapNatives.get(ReflectionHelpers.<Integer>getField(mc, "objectPtr"));
        float[] s = c.toScreen(world);
        c.tap(s[0], s[1]);
    }
}
