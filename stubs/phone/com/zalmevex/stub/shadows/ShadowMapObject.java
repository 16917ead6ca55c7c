/*
 * Stand-in for the native side of MapObject (libMapAPI): the centre and colour buffers it shares.
 */
package com.zalmevex.stub.shadows;

import com.zalmevex.mapview.cobject.MapObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(MapObject.class)
public class ShadowMapObject {
    @RealObject
    private MapObject real;

    @Implementation
    protected void initialize(int objectPtr) {
        ReflectionHelpers.setField(MapObject.class, real, "centerWorld3F", MapNatives.buffer(12));
        ReflectionHelpers.setField(MapObject.class, real, "color", MapNatives.buffer(16));
        ReflectionHelpers.setField(MapObject.class, real, "borderColor", MapNatives.buffer(16));
    }
}
