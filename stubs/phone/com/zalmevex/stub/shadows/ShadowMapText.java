/*
 * Stand-in for the native side of MapText (libMapAPI): its world point and that point on the screen.
 */
package com.zalmevex.stub.shadows;

import com.zalmevex.mapview.cobject.MapText;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MapText.class)
public class ShadowMapText {

    @Implementation
    protected int newText(float[] world, float[] region) {
        MapNatives.Overlay o = new MapNatives.Overlay();
        o.world = world == null ? new float[2] : new float[] {world[0], world[1]};
        return MapNatives.put(o);
    }

    @Implementation
    protected void getScreenPoint(int textPtr, float[] screenPoint) {
        float[] s = MapNatives.<MapNatives.Overlay>get(textPtr).screen();
        screenPoint[0] = s[0];
        screenPoint[1] = s[1];
    }

    @Implementation
    protected void deleteText(int textPtr) {
        MapNatives.remove(textPtr);
    }
}
