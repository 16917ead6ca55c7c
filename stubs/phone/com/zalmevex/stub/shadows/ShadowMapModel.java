/*
 * Stand-in for the native side of MapModel (libMapAPI): a block over a footprint, kept as its outline
 * and centre; nothing is drawn.
 */
package com.zalmevex.stub.shadows;

import com.zalmevex.mapview.cobject.MapModel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.nio.ByteBuffer;

@Implements(MapModel.class)
public class ShadowMapModel extends ShadowMapObject {
    @RealObject
    private MapModel real;

    @Implementation
    protected int newModel(ByteBuffer points, int calculatorPtr, int color, int borderColor, float scaleUp) {
        MapNatives.Polygon p = ShadowMapPolygon.polygon(points, calculatorPtr, color, borderColor);
        real.centerWorld = MapNatives.center(p.world);
        return MapNatives.put(p);
    }

    @Implementation
    protected boolean isModelValid(int modelPtr) {
        MapNatives.Polygon p = MapNatives.get(modelPtr);
        return p != null && p.world.length >= 6;
    }

    @Implementation
    protected void deleteMapModel(int modelPtr) {
        MapNatives.remove(modelPtr);
    }
}
