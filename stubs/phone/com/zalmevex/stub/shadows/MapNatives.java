/*
 * Stand-in for the state of the native map library (libMapAPI) behind the Shadow* classes of
 * com.zalmevex.mapview.cobject: the native objects by their pointer, the map calculator (a plain
 * linear lon/lat <-> world mapping over the map region), the view's screen transform (centre, scale
 * and screen size; no animation, no 3D), tap dispatch to the overlays' click callbacks, and what a
 * controller shows, in its view's pixels, for the phone's display (shapes()).
 */
package com.zalmevex.stub.shadows;

import android.graphics.Paint;

import com.zalmevex.enclose.entity.CarBerthData;
import com.zalmevex.mapview.cobject.MapCObject;
import com.zalmevex.mapview.cobject.MapController;
import com.zalmevex.mapview.cobject.MapLabel;
import com.zalmevex.mapview.cobject.MapLine;
import com.zalmevex.mapview.cobject.MapMarker;
import com.zalmevex.mapview.cobject.MapModel;
import com.zalmevex.mapview.cobject.MapPolygon;
import com.zalmevex.mapview.cobject.MapText;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class MapNatives {
    private static final AtomicInteger NEXT = new AtomicInteger(1);
    private static final Map<Integer, Object> OBJECTS = new ConcurrentHashMap<>();

    private MapNatives() {
    }

    static int put(Object state) {
        int ptr = NEXT.getAndIncrement();
        OBJECTS.put(ptr, state);
        return ptr;
    }

    @SuppressWarnings("unchecked")
    static <T> T get(int ptr) {
        return (T) OBJECTS.get(ptr);
    }

    static void remove(int ptr) {
        OBJECTS.remove(ptr);
    }

    static ByteBuffer buffer(int bytes) {
        return ByteBuffer.allocateDirect(bytes).order(ByteOrder.nativeOrder());
    }

    /** The lon/lat pairs of a point buffer (native-order doubles). */
    static double[] lonlats(ByteBuffer points) {
        ByteBuffer b = points.duplicate().order(ByteOrder.nativeOrder());
        double[] ret = new double[b.capacity() / 8];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = b.getDouble(i * 8);
        }
        return ret;
    }

    /** A calculator: world = (lon - west, north - lat) / resolution. */
    static final class Calculator {
        double west = -180, north = 270, resolution = 1.40625;

        void toWorld(double[] src, float[] dst) {
            for (int i = 0; i + 1 < src.length && i + 1 < dst.length; i += 2) {
                dst[i] = (float) ((src[i] - west) / resolution);
                dst[i + 1] = (float) ((north - src[i + 1]) / resolution);
            }
        }

        void toMap(float[] src, double[] dst) {
            for (int i = 0; i + 1 < src.length && i + 1 < dst.length; i += 2) {
                dst[i] = west + src[i] * resolution;
                dst[i + 1] = north - src[i + 1] * resolution;
            }
        }

        float meterPerWorld() {
            return (float) (resolution * 111319.49);
        }
    }

    /** A controller: its calculator and screen transform; scale 9 fits 512 world units to the shorter side. */
    static final class Controller {
        final Calculator calc = new Calculator();
        int calcPtr;
        MapController mc;
        float width = 1, height = 1;
        float cx = 256, cy = 256, scale = 9, minScale = 1, maxScale = 300;
        float[] needScales = new float[0];
        float[] touch;
        boolean dragged;

        float pxPerWorld() {
            return scale * Math.min(width, height) / (9 * 512f);
        }

        /** Each x,y pair of world points on the screen. */
        float[] toScreen(float[] world) {
            float k = pxPerWorld();
            float[] ret = new float[world.length];
            for (int i = 0; i + 1 < world.length; i += 2) {
                ret[i] = (world[i] - cx) * k + width / 2;
                ret[i + 1] = (world[i + 1] - cy) * k + height / 2;
            }
            return ret;
        }

        float[] toWorld(float x, float y) {
            float k = pxPerWorld();
            return new float[] {cx + (x - width / 2) / k, cy + (y - height / 2) / k};
        }

        void setScale(float s) {
            float old = scale;
            scale = Math.max(minScale, Math.min(maxScale, s));
            for (float need : needScales) {
                if ((old > need) != (scale > need)) {
                    ReflectionHelpers.callStaticMethod(MapController.class, "onScale",
                            ClassParameter.from(MapController.class, mc),
                            ClassParameter.from(float.class, scale),
                            ClassParameter.from(boolean.class, scale > need));
                    break;
                }
            }
        }

        void touch(float[] points) {
            if (points.length >= 2) {
                if (touch == null) {
                    touch = points.clone();
                    dragged = false;
                } else if (points.length == 2 && touch.length == 2) {
                    float dx = points[0] - touch[0], dy = points[1] - touch[1];
                    if (dragged || Math.abs(dx) + Math.abs(dy) > 10) {
                        dragged = true;
                        cx -= dx / pxPerWorld();
                        cy -= dy / pxPerWorld();
                        touch = points.clone();
                    }
                } else {
                    dragged = true;
                    touch = points.clone();
                }
            } else if (touch != null) {
                float[] at = touch;
                boolean tap = !dragged;
                touch = null;
                if (tap) {
                    tap(at[0], at[1]);
                }
            }
        }

        /** A tap at a screen point: a label button, else a marker, else the map and every polygon under it. */
        void tap(float x, float y) {
            float[] screen = {x, y};
            float[] world = toWorld(x, y);
            double[] lonlat = new double[2];
            calc.toMap(world, lonlat);
            List<MapLabel> labels = ReflectionHelpers.getField(mc, "mapLabels");
            for (int i = labels.size() - 1; i >= 0; i--) {
                Label l = get(ReflectionHelpers.<Integer>getField(labels.get(i), "labelPtr"));
                String place = l == null ? null : l.buttonAt(this, x, y);
                if (place != null) {
                    ReflectionHelpers.callStaticMethod(MapLabel.class, "nativeOnClick",
                            ClassParameter.from(MapController.class, mc), ClassParameter.from(int.class, i),
                            ClassParameter.from(String.class, place));
                    return;
                }
            }
            List<MapMarker> markers = ReflectionHelpers.getField(mc, "mapMarkers");
            for (int i = markers.size() - 1; i >= 0; i--) {
                Marker m = get(ReflectionHelpers.<Integer>getField(markers.get(i), "markerPtr"));
                if (m != null && m.listener != null && contains(m.region(this), x, y)) {
                    ReflectionHelpers.callStaticMethod(MapMarker.class, "nativeOnClick",
                            ClassParameter.from(MapController.class, mc), ClassParameter.from(int.class, i));
                    return;
                }
            }
            ReflectionHelpers.callStaticMethod(MapController.class, "onClick",
                    ClassParameter.from(MapController.class, mc), ClassParameter.from(float[].class, screen),
                    ClassParameter.from(float[].class, world), ClassParameter.from(double[].class, lonlat));
            List<MapPolygon> polygons = new ArrayList<>(ReflectionHelpers.<List<MapPolygon>>getField(mc, "mapPolygons"));
            for (int i = polygons.size() - 1; i >= 0; i--) {
                Polygon p = get(ReflectionHelpers.<Integer>getField(polygons.get(i), "objectPtr"));
                if (p != null && p.clickable && p.contains(world)) {
                    ReflectionHelpers.callStaticMethod(MapPolygon.class, "nativeOnClick",
                            ClassParameter.from(MapController.class, mc), ClassParameter.from(int.class, i),
                            ClassParameter.from(float[].class, screen), ClassParameter.from(float[].class, world),
                            ClassParameter.from(double[].class, lonlat));
                }
            }
        }
    }

    static boolean contains(float[] r, float x, float y) {
        return r != null && x >= r[0] && x <= r[2] && y >= r[1] && y <= r[3];
    }

    /** An overlay placed at world points, drawn through the controller it was last given to. */
    static class Overlay {
        float[] world;
        Controller owner;

        float[] screen() {
            return owner == null ? world.clone() : owner.toScreen(world);
        }
    }

    static final class Marker extends Overlay {
        float[] offset;
        Object listener;

        float[] region(Controller c) {
            owner = owner == null ? c : owner;
            float[] s = screen();
            return new float[] {s[0] + offset[0], s[1] + offset[1], s[0] + offset[2], s[1] + offset[3]};
        }
    }

    static final class Label extends Overlay {
        float arrowHeight, centerHeight, centerWidth;
        final Object[] listeners = new Object[3];

        /** position, whole region, then left, centre, right button regions (empty when unset). */
        float[][] regions() {
            float[] p = screen();
            float top = p[1] - arrowHeight - centerHeight, bottom = p[1] - arrowHeight;
            float l = p[0] - centerWidth / 2, r = p[0] + centerWidth / 2;
            float[] left = listeners[0] != null ? new float[] {l - centerHeight, top, l, bottom} : new float[4];
            float[] right = listeners[2] != null ? new float[] {r, top, r + centerHeight, bottom} : new float[4];
            float[] whole = {listeners[0] != null ? l - centerHeight : l, top,
                    listeners[2] != null ? r + centerHeight : r, p[1]};
            return new float[][] {p, whole, left, {l, top, r, bottom}, right};
        }

        String buttonAt(Controller c, float x, float y) {
            owner = owner == null ? c : owner;
            float[][] r = regions();
            String[] places = {"left", "center", "right"};
            for (int i = 0; i < 3; i++) {
                if (listeners[i] != null && contains(r[i + 2], x, y)) {
                    return places[i];
                }
            }
            return null;
        }
    }

    static final class Polygon {
        float[] world;
        boolean clickable;
        int color, borderColor;

        boolean contains(float[] pt) {
            boolean in = false;
            int n = world.length / 2;
            for (int i = 0, j = n - 1; i < n; j = i++) {
                float xi = world[2 * i], yi = world[2 * i + 1], xj = world[2 * j], yj = world[2 * j + 1];
                if ((yi > pt[1]) != (yj > pt[1]) && pt[0] < (xj - xi) * (pt[1] - yi) / (yj - yi) + xi) {
                    in = !in;
                }
            }
            return in;
        }
    }

    public static float[] center(float[] world) {
        float minx = Float.MAX_VALUE, miny = Float.MAX_VALUE, maxx = -Float.MAX_VALUE, maxy = -Float.MAX_VALUE;
        for (int i = 0; i + 1 < world.length; i += 2) {
            minx = Math.min(minx, world[i]);
            maxx = Math.max(maxx, world[i]);
            miny = Math.min(miny, world[i + 1]);
            maxy = Math.max(maxy, world[i + 1]);
        }
        return world.length < 2 ? new float[2] : new float[] {(minx + maxx) / 2, (miny + maxy) / 2};
    }

    /** Gives each overlay of a refreshed list its controller. */
    static void own(Controller c, int[] ptrs) {
        for (int ptr : ptrs) {
            Object o = get(ptr);
            if (o instanceof Overlay) {
                ((Overlay) o).owner = c;
            }
        }
    }

    /** One shape a map shows: kind, name and colour, and its points in the view's pixels. */
    public static final class Shape {
        /** polygon, model, line, marker, text, label, or left/center/right for a label's button. */
        public final String kind;
        public final String name;
        /** An outline or polyline as x,y pairs; a point; for a marker, label or button its box l,t,r,b. */
        public final float[] points;
        public final int color;
        public final boolean clickable;

        Shape(String kind, String name, float[] points, int color, boolean clickable) {
            this.kind = kind;
            this.name = name;
            this.points = points;
            this.color = color;
            this.clickable = clickable;
        }
    }

    /** What the controller shows: its polygons and models, then the lines, markers, texts and labels it draws. */
    public static List<Shape> shapes(MapController mc) {
        Controller c = get(ReflectionHelpers.<Integer>getField(mc, "objectPtr"));
        List<Shape> ret = new ArrayList<>();
        if (c == null) {
            return ret;
        }
        String[] kinds = {"polygon", "model"};
        String[] lists = {"mapPolygons", "mapModels"};
        for (int k = 0; k < 2; k++) {
            for (MapCObject o : ReflectionHelpers.<List<MapCObject>>getField(mc, lists[k])) {
                Polygon p = get(ReflectionHelpers.<Integer>getField(o, "objectPtr"));
                if (p != null) {
                    Object obj = o instanceof MapPolygon ? ((MapPolygon) o).obj : null;
                    String name = obj instanceof CarBerthData ? ((CarBerthData) obj).name : obj != null ? obj.toString()
                            : textAt(mc, o instanceof MapPolygon ? ((MapPolygon) o).centerWorld : ((MapModel) o).centerWorld);
                    ret.add(new Shape(kinds[k], name, c.toScreen(p.world), p.color, p.clickable));
                }
            }
        }
        for (MapLine line : mc.showLines) {
            Overlay o = get(ReflectionHelpers.<Integer>getField(line, "linePtr"));
            ret.add(new Shape("line", "", o.screen(), ReflectionHelpers.<Paint>getField(line, "p").getColor(), false));
        }
        for (MapMarker marker : mc.showMarkers) {
            Marker m = get(ReflectionHelpers.<Integer>getField(marker, "markerPtr"));
            ret.add(new Shape("marker", "", m.region(c), 0xffe53935, m.listener != null));
        }
        for (MapText text : mc.showTexts) {
            Overlay o = get(ReflectionHelpers.<Integer>getField(text, "textPtr"));
            ret.add(new Shape("text", text.text, o.screen(), text.p.getColor(), false));
        }
        String[] places = {"left", "center", "right"};
        for (MapLabel label : mc.showLabels) {
            Label l = get(ReflectionHelpers.<Integer>getField(label, "labelPtr"));
            float[][] r = l.regions();
            ret.add(new Shape("label", label.text, r[1], 0xffeeeeee, false));
            for (int i = 0; i < 3; i++) {
                if (l.listeners[i] != null) {
                    ret.add(new Shape(places[i], "", r[i + 2], 0xff3366cc, true));
                }
            }
        }
        return ret;
    }

    private static String textAt(MapController mc, float[] world) {
        for (MapText text : ReflectionHelpers.<List<MapText>>getField(mc, "mapTexts")) {
            if (world != null && text.world != null && text.world[0] == world[0] && text.world[1] == world[1]) {
                return text.text;
            }
        }
        return "";
    }
}
