/*
 * Stand-in for the native side of MapLine (libMapAPI): its world points and their screen points.
 */
package com.zalmevex.stub.shadows;

import com.zalmevex.mapview.cobject.MapLine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MapLine.class)
public class ShadowMapLine {

    @Implementation
    protected int newLine(float[] worldPoints) {
        MapNatives.Overlay o = new MapNatives.Overlay();
        o.world = worldPoints.clone();
        return MapNatives.put(o);
    }

    @Implementation
    protected void getScreenPoints(int linePtr, float[] screenPoints) {
        float[] s = MapNatives.<MapNatives.Overlay>get(linePtr).screen();
        System.arraycopy(s, 0, screenPoints, 0, Math.min(s.length, screenPoints.length));
    }

    @Implementation
    protected void deleteLine(int linePtr) {
        MapNatives.remove(linePtr);
    }
}
