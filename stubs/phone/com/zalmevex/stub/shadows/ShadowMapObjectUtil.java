/*
 * Stand-in for the native 3DS model loader of MapObjectUtil (libMapAPI): 3D models are the
 * renderer's, so a file or stream gives no models (one empty, invalid model where one is asked for).
 */
package com.zalmevex.stub.shadows;

import com.zalmevex.mapview.cobject.MapObjectUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.InputStream;

@Implements(MapObjectUtil.class)
public class ShadowMapObjectUtil {

    private static int emptyModel() {
        MapNatives.Polygon p = new MapNatives.Polygon();
        p.world = new float[0];
        return MapNatives.put(p);
    }

    @Implementation
    protected static int[] new3DSModelsFromStream(InputStream is, float[] matrix) {
        return new int[0];
    }

    @Implementation
    protected static int[] new3DSModelsFromFile(byte[] pathbytes, float[] matrix) {
        return new int[0];
    }

    @Implementation
    protected static int new3DSModelFromStream(InputStream is, float[] matrix) {
        return emptyModel();
    }

    @Implementation
    protected static int new3DSModelFromFile(byte[] pathbytes, float[] matrix) {
        return emptyModel();
    }
}
