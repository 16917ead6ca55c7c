/*
 * Stand-in for the map server's answers: map data lists and files (appMap_getMapData) from
 * stubs/server/map/maps.txt and the files it names, and each zone's road data for route search
 * (appMap_getNavigationVersion, appMap_getMapNavigation: a zip of stubs/server/map/road-<zoneid>/),
 * and the state of a car park floor's berths (berthShare_enableBerth) from stubs/server/map/berths.txt.
 */
package com.zalmevex.stub.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class MapApi {
    private MapApi() {
    }

    static void register() {
        CampusServer.register("appMap_getMapData", MapApi::mapData);
        CampusServer.register("berthShare_enableBerth", MapApi::berths);
        CampusServer.register("appMap_getNavigationVersion", params -> {
            File dir = roads(params.get("zoneid"));
            return dir == null ? null : "{\"version\":" + CampusServer.read("map/" + dir.getName() + "/version.txt").trim() + "}";
        });
        CampusServer.register("appMap_getMapNavigation", params -> {
            File dir = roads(params.get("zoneid"));
            if (dir == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                for (File f : dir.listFiles()) {
                    zip.putNextEntry(new ZipEntry(f.getName()));
                    zip.write(Files.readAllBytes(f.toPath()));
                    zip.closeEntry();
                }
            }
            return out.toByteArray();
        });
    }

    /** The berths of one car park floor: {"berthData":[{"gid","type","shareid"}...]}, one line. */
    private static String berths(java.util.Map<String, String> params) throws Exception {
        StringBuilder json = new StringBuilder();
        for (String line : CampusServer.read("map/berths.txt").split("\n")) {
            String[] f = line.trim().split("\\|");
            if (f.length == 5 && f[0].equals(params.get("carparkid")) && f[1].equals(params.get("floorid"))) {
                json.append(json.length() == 0 ? "" : ",").append("{\"gid\":").append(f[2])
                        .append(",\"type\":").append(f[3]).append(",\"shareid\":").append(f[4]).append('}');
            }
        }
        return "{\"berthData\":[" + json + "]}";
    }

    private static File roads(String zoneid) {
        File dir = new File(CampusServer.DATA, "map/road-" + zoneid);
        return zoneid != null && zoneid.matches("\\d+") && dir.isDirectory() ? dir : null;
    }

    /** type=list: the entry of dataKeys, then for a group its subKeys' entries; type=data: the entry's file. */
    private static Object mapData(java.util.Map<String, String> params) throws Exception {
        List<String[]> entries = new ArrayList<>();
        for (String line : CampusServer.read("map/maps.txt").split("\n")) {
            if (!line.isBlank() && !line.startsWith("#")) {
                entries.add(line.trim().split("\\|"));
            }
        }
        String[] entry = find(entries, params.get("dataKeys"));
        if (entry == null) {
            return null;
        }
        if ("data".equals(params.get("type"))) {
            return entry[0].equals("data") ? new File(CampusServer.DATA, "map/" + entry[3]) : null;
        }
        StringBuilder json = new StringBuilder("[").append(json(entry));
        if (entry[0].equals("group")) {
            for (String key : entry[3].split(";")) {
                String[] sub = find(entries, key);
                if (sub != null) {
                    json.append(',').append(json(sub));
                }
            }
        }
        return json.append(']').toString();
    }

    private static String[] find(List<String[]> entries, String keys) {
        for (String[] e : entries) {
            if (e[1].equals(keys)) {
                return e;
            }
        }
        return null;
    }

    private static String json(String[] e) {
        String common = "\"type\":\"" + e[0] + "\",\"key\":\"" + e[1] + "\",\"name\":\"" + e[2] + "\"";
        if (e[0].equals("group")) {
            return "{" + common + ",\"subKeys\":\"" + e[3] + "\"}";
        }
        long length = new File(CampusServer.DATA, "map/" + e[3]).length();
        return "{" + common + ",\"length\":" + length + ",\"version\":" + e[4] + "}";
    }
}
