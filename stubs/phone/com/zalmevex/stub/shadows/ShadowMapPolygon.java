/*
 * Stand-in for the native side of MapPolygon (libMapAPI): the outline in world points through the
 * given calculator, its centre, colours and whether it takes clicks (dispatched by MapNatives). A
 * line polygon keeps its centre line.
 */
package com.zalmevex.stub.shadows;

import com.zalmevex.mapview.cobject.MapPolygon;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.nio.ByteBuffer;

@Implements(MapPolygon.class)
public class ShadowMapPolygon extends ShadowMapObject {
    @RealObject
    private MapPolygon real;

    static MapNatives.Polygon polygon(ByteBuffer points, int calculatorPtr, int color, int borderColor) {
        MapNatives.Polygon p = new MapNatives.Polygon();
        double[] lonlats = MapNatives.lonlats(points);
        p.world = new float[lonlats.length];
        MapNatives.<MapNatives.Calculator>get(calculatorPtr).toWorld(lonlats, p.world);
        p.color = color;
        p.borderColor = borderColor;
        return p;
    }

    @Implementation
    protected int newPolygonPolygon(ByteBuffer points, int calculatorPtr, int color, int borderColor) {
        MapNatives.Polygon p = polygon(points, calculatorPtr, color, borderColor);
        real.centerWorld = MapNatives.center(p.world);
        return MapNatives.put(p);
    }

    @Implementation
    protected int newLinePolygon(ByteBuffer points, int calculatorPtr, int color, int borderColor, float width) {
        return newPolygonPolygon(points, calculatorPtr, color, borderColor);
    }

    @Implementation
    protected boolean isPolygonValid(int polygonPtr) {
        MapNatives.Polygon p = MapNatives.get(polygonPtr);
        return p != null && p.world.length >= 4;
    }

    @Implementation
    protected void setOnClickListener(int polygonPtr, int selectedColor, int borderSColor, MapPolygon.OnClickListener listener) {
        MapNatives.<MapNatives.Polygon>get(polygonPtr).clickable = listener != null;
    }

    @Implementation
    protected void setColor(int polygonPtr, int c, int b) {
        MapNatives.Polygon p = MapNatives.get(polygonPtr);
        p.color = c;
        p.borderColor = b;
    }

    @Implementation
    protected void deleteMapPolygon(int polygonPtr) {
        MapNatives.remove(polygonPtr);
    }
}
