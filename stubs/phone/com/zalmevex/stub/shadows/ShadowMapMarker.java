/*
 * Stand-in for the native side of MapMarker (libMapAPI): its world point, screen rectangle and
 * click listener (dispatched by MapNatives); never pressed.
 */
package com.zalmevex.stub.shadows;

import com.zalmevex.mapview.cobject.MapMarker;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MapMarker.class)
public class ShadowMapMarker {

    @Implementation
    protected int newMarker(float[] world, float[] offset) {
        MapNatives.Marker m = new MapNatives.Marker();
        m.world = new float[] {world[0], world[1]};
        m.offset = offset.clone();
        return MapNatives.put(m);
    }

    @Implementation
    protected void setClickListener(int markerPtr, MapMarker.OnMarkerClickListener listener) {
        MapNatives.<MapNatives.Marker>get(markerPtr).listener = listener;
    }

    @Implementation
    protected boolean getScreenRegion(int markerPtr, float[] screenRegion) {
        MapNatives.Marker m = MapNatives.get(markerPtr);
        System.arraycopy(m.region(m.owner), 0, screenRegion, 0, 4);
        return false;
    }

    @Implementation
    protected void deleteMarker(int markerPtr) {
        MapNatives.remove(markerPtr);
    }
}
