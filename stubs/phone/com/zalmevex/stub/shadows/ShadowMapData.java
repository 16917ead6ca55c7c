/*
 * Stand-in for the native map data parser (libMapAPI). The stand-in's own file format, UTF-8 text,
 * one entry a line ('#' starts a comment):
 *   version|<number>
 *   bound|<west>,<south>,<east>,<north>        (also region|...; region defaults to bound)
 *   <polygon|line|point|model>|<id>|<name>|<ARGB hex colours, comma separated>|<other>|<width>|<height>|<lon>,<lat> <lon>,<lat> ...
 * <other> is the item's extra bytes, comma separated tokens: c:<char>, b:<byte>, i:<int, native
 * order>, l:<long, little-endian>, s:<text> (an int length, native order, then the UTF-8 bytes).
 * Each item becomes a MapData.SingleData: points as native-order doubles, colours as native-order
 * ints, the name's UTF-8 bytes.
 */
package com.zalmevex.stub.shadows;

import com.zalmevex.mapview.cobject.MapData;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@Implements(MapData.class)
public class ShadowMapData {
    @RealObject
    private MapData real;

    private static final class Parsed {
        final List<MapData.SingleData> items = new ArrayList<>();
    }

    @Implementation
    protected int newObject() {
        return MapNatives.put(new Parsed());
    }

    @Implementation
    protected void deleteObject(int objectPtr) {
        MapNatives.remove(objectPtr);
    }

    @Implementation
    protected boolean formatData(int objectPtr, byte[] path) {
        int len = path.length > 0 && path[path.length - 1] == 0 ? path.length - 1 : path.length;
        try (InputStream in = new FileInputStream(new String(path, 0, len))) {
            return formatDataFromInputStream(objectPtr, in);
        } catch (Exception e) {
            return false;
        }
    }

    @Implementation
    protected boolean formatDataFromInputStream(int objectPtr, InputStream source) {
        Parsed parsed = MapNatives.get(objectPtr);
        parsed.items.clear();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            source.transferTo(out);
            String text = new String(out.toByteArray(), StandardCharsets.UTF_8);
            double[] bound = null, region = null;
            long version = -1;
            for (String line : text.split("\r?\n")) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\|", -1);
                switch (f[0]) {
                    case "version":
                        version = Long.parseLong(f[1].trim());
                        break;
                    case "bound":
                        bound = box(f[1]);
                        break;
                    case "region":
                        region = box(f[1]);
                        break;
                    default:
                        parsed.items.add(item(f));
                }
            }
            if (bound == null) {
                return false;
            }
            real.version = version;
            real.mapBound = bound;
            real.mapRegion = region != null ? region : bound.clone();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            parsed.items.clear();
            return false;
        }
    }

    @Implementation
    protected int getSingleDatas(int objectPtr, ArrayList<MapData.SingleData> datas, int type, int offset) {
        Parsed parsed = MapNatives.get(objectPtr);
        int added = 0, seen = 0;
        for (MapData.SingleData sd : parsed.items) {
            if (sd.type == type && seen++ >= offset) {
                datas.add(sd);
                added++;
            }
        }
        return added;
    }

    private static double[] box(String s) {
        String[] v = s.split(",");
        return new double[] {Double.parseDouble(v[0].trim()), Double.parseDouble(v[1].trim()),
                Double.parseDouble(v[2].trim()), Double.parseDouble(v[3].trim())};
    }

    private MapData.SingleData item(String[] f) {
        MapData.SingleData sd = real.new SingleData();
        List<String> types = List.of("polygon", "line", "point", "model");
        sd.type = types.contains(f[0]) ? types.indexOf(f[0]) : -1;
        sd.id = Integer.parseInt(f[1].trim());
        byte[] name = f[2].getBytes(StandardCharsets.UTF_8);
        sd.name = ByteBuffer.allocateDirect(name.length).put(name);
        sd.name.position(0);
        String[] colors = f[3].isEmpty() ? new String[0] : f[3].split(",");
        sd.color = MapNatives.buffer(Math.max(16, colors.length * 4));
        for (int i = 0; i < colors.length; i++) {
            sd.color.putInt(i * 4, (int) Long.parseLong(colors[i].trim(), 16));
        }
        sd.other = other(f[4]);
        sd.width = f[5].isEmpty() ? 0 : Float.parseFloat(f[5]);
        sd.height = f[6].isEmpty() ? 0 : Float.parseFloat(f[6]);
        String[] points = f[7].trim().split("\\s+");
        sd.pointData = MapNatives.buffer(points.length * 16);
        for (int i = 0; i < points.length; i++) {
            String[] ll = points[i].split(",");
            sd.pointData.putDouble(i * 16, Double.parseDouble(ll[0]));
            sd.pointData.putDouble(i * 16 + 8, Double.parseDouble(ll[1]));
        }
        return sd;
    }

    private static ByteBuffer other(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String token : s.isEmpty() ? new String[0] : s.split(",")) {
            String v = token.substring(2);
            switch (token.charAt(0)) {
                case 'c':
                    out.write(v.charAt(0));
                    break;
                case 'b':
                    out.write(Integer.parseInt(v));
                    break;
                case 'i':
                    out.writeBytes(ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(0, Integer.parseInt(v)).array());
                    break;
                case 'l':
                    out.writeBytes(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(0, Long.parseLong(v)).array());
                    break;
                case 's':
                    byte[] b = v.getBytes(StandardCharsets.UTF_8);
                    out.writeBytes(ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(0, b.length).array());
                    out.writeBytes(b);
                    break;
                default:
                    throw new IllegalArgumentException(token);
            }
        }
        byte[] b = out.toByteArray();
        ByteBuffer ret = ByteBuffer.allocateDirect(b.length).put(b);
        ret.position(0);
        return ret;
    }
}
