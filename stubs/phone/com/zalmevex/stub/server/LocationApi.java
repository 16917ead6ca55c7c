/*
 * Stand-in for the location data server (LocationFileHelper's URL, .../servlet/LocationServlet):
 * Action=download&DataType=beacon|wifi&FileName=index|<key>. Data files are the per-key fingerprint
 * files under stubs/server/location/<DataType>/ (FingerprintStore's text format, which the phone's
 * shadows read as is); each index is built from them at request time in the form the app reads:
 * BLE, a Java-serialized HashMap<String,int[]> of key -> sorted beacon ids (major<<16|minor);
 * WiFi, the StreamUtil layout (count, then per key its name and its sorted BSSIDs), native byte order.
 */
package com.zalmevex.stub.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeSet;

final class LocationApi {

    private LocationApi() {
    }

    static void register() {
        CampusServer.register("LocationServlet", params -> {
            String type = params.get("DataType");
            String name = params.get("FileName");
            if (!"download".equals(params.get("Action")) || name == null
                    || !("beacon".equals(type) || "wifi".equals(type))) {
                return null;
            }
            File dir = new File(CampusServer.DATA, "location/" + type);
            if (!"index".equals(name)) {
                File file = new File(dir, name);
                return file.getParentFile().equals(dir) && file.isFile() ? file : null;
            }
            String[] keys = dir.list();
            Arrays.sort(keys);
            return "beacon".equals(type) ? beaconIndex(keys) : wifiIndex(keys);
        });
    }

    /** The ids (after "print") of every print line of a data file. */
    private static TreeSet<Long> ids(String type, String key) throws Exception {
        TreeSet<Long> ids = new TreeSet<>();
        for (String line : CampusServer.read("location/" + type + "/" + key).split("\n")) {
            String[] f = line.trim().split("\\s+");
            for (int i = 1; f[0].equals("print") && i < f.length; i++) {
                String id = f[i].substring(0, f[i].indexOf('/'));
                if (type.equals("beacon")) {
                    String[] mm = id.split(":");
                    ids.add(((long) Integer.parseInt(mm[0]) << 16) | Integer.parseInt(mm[1]));
                } else {
                    ids.add(Long.parseLong(id.replace(":", ""), 16));
                }
            }
        }
        return ids;
    }

    private static byte[] beaconIndex(String[] keys) throws Exception {
        HashMap<String, int[]> index = new HashMap<>();
        for (String key : keys) {
            index.put(key, ids("beacon", key).stream().mapToInt(Long::intValue).sorted().toArray());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ObjectOutputStream oos = new ObjectOutputStream(out)) {
            oos.writeObject(index);
        }
        return out.toByteArray();
    }

    private static byte[] wifiIndex(String[] keys) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ints(keys.length));
        for (String key : keys) {
            byte[] name = key.getBytes(StandardCharsets.UTF_8);
            TreeSet<Long> macs = ids("wifi", key);
            out.write(ints(name.length));
            out.write(name);
            ByteBuffer bb = ByteBuffer.allocate(4 + 8 * macs.size()).order(ByteOrder.nativeOrder());
            bb.putInt(macs.size());
            macs.forEach(bb::putLong);
            out.write(bb.array());
        }
        return out.toByteArray();
    }

    private static byte[] ints(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(value).array();
    }
}
