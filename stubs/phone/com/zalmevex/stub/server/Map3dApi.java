/*
 * Stand-in for the campus server's 3D map answers: map3D_getCategoryAndPoints lists a zone's point
 * categories (stubs/server/map3d/categories.json), each point with its category's icon and name;
 * map3D_getTransparentPolygonById answers a 3D building's introduction (stubs/server/map3d/intros.json,
 * empty when it has none) for an id of a polygon in the 3D map data (stubs/server/map/*-3D.txt).
 * The icons named are not served: on this host a Fresco fetch of a served image never calls back
 * (its pipeline needs Android-only native code), while a 404 fails it and the app draws its own
 * per-category icons.
 */
package com.zalmevex.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;

final class Map3dApi {

    private Map3dApi() {
    }

    static void register() {
        CampusServer.register("map3D_getCategoryAndPoints", params -> {
            JSONArray categories = JSON.parseObject(CampusServer.read("map3d/categories.json"))
                    .getJSONArray(String.valueOf(params.get("zoneid")));
            JSONObject answer = new JSONObject();
            answer.put("status", String.valueOf(categories != null));
            if (categories != null) {
                JSONArray points = new JSONArray();
                for (int i = 0; i < categories.size(); i++) {
                    JSONObject category = categories.getJSONObject(i);
                    JSONArray geometry = new JSONArray();
                    for (Object lonlat : category.getJSONArray("points")) {
                        JSONObject point = new JSONObject();
                        point.put("coordinate", "[" + lonlat + "]");
                        point.put("icon", category.getString("icon"));
                        point.put("name", category.getString("name"));
                        geometry.add(point);
                    }
                    JSONObject bean = new JSONObject(category);
                    bean.remove("points");
                    bean.put("geometry", geometry);
                    points.add(bean);
                }
                answer.put("points", points);
            }
            return answer.toJSONString();
        });
        CampusServer.register("map3D_getTransparentPolygonById", params -> {
            String gid = params.get("gid");
            JSONObject answer = new JSONObject();
            answer.put("status", String.valueOf(isPolygon(gid)));
            if (isPolygon(gid)) {
                String content = JSON.parseObject(CampusServer.read("map3d/intros.json")).getString(gid);
                answer.put("content", content == null ? "" : content);
            }
            return answer.toJSONString();
        });
    }

    /** Whether a 3D map data file holds a polygon with this id. */
    private static boolean isPolygon(String gid) throws Exception {
        for (File f : new File(CampusServer.DATA, "map").listFiles()) {
            if (gid != null && f.getName().endsWith("-3D.txt")
                    && CampusServer.read("map/" + f.getName()).contains("\npolygon|" + gid + "|")) {
                return true;
            }
        }
        return false;
    }
}
