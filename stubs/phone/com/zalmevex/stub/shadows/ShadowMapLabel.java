/*
 * Stand-in for the native side of MapLabel (libMapAPI): the callout's screen regions above its world
 * point (the body is the centre button, the left and right buttons beside it when set); never
 * pressed. Button taps are dispatched by MapNatives.
 */
package com.zalmevex.stub.shadows;

import com.zalmevex.mapview.cobject.MapLabel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MapLabel.class)
public class ShadowMapLabel {

    @Implementation
    protected int newLabel(float[] world, float arrowHeight, float centerHeight, float centerWidth) {
        MapNatives.Label l = new MapNatives.Label();
        l.world = new float[] {world[0], world[1]};
        l.arrowHeight = arrowHeight;
        l.centerHeight = centerHeight;
        l.centerWidth = centerWidth;
        return MapNatives.put(l);
    }

    @Implementation
    protected void setOnClickListener(int labelPtr, int button, MapLabel.OnLabelButtonClickListener listener) {
        MapNatives.<MapNatives.Label>get(labelPtr).listeners[button] = listener;
    }

    @Implementation
    protected void getScreenPoints(int labelPtr, float[] position, float[] screenRegion, float[] leftRegion,
            float[] centerRegion, float[] rightRegion, boolean[] isBtnPressed) {
        float[][] r = MapNatives.<MapNatives.Label>get(labelPtr).regions();
        float[][] dst = {position, screenRegion, leftRegion, centerRegion, rightRegion};
        for (int i = 0; i < dst.length; i++) {
            System.arraycopy(r[i], 0, dst[i], 0, dst[i].length);
        }
    }

    @Implementation
    protected void deleteLabel(int labelPtr) {
        MapNatives.remove(labelPtr);
    }
}
