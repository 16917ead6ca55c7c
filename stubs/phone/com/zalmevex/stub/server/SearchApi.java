/*
 * Stand-in for the map search answers: a zone's top departments (map_getParentDepartments), the
 * organizations of a department (map_getDepartmentsByPid), one organization (map_getDepartmentById)
 * and the keyword search over a zone's places and organizations (map_search), from the files under
 * stubs/server/search/.
 */
package com.zalmevex.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class SearchApi {
    private SearchApi() {
    }

    static void register() {
        CampusServer.register("map_getParentDepartments", params -> {
            JSONArray data = new JSONArray();
            for (String[] d : rows("departments.txt")) {
                if (d[0].equals(params.get("zoneid"))) {
                    data.add(new JSONObject().fluentPut("pid", d[1]).fluentPut("parentDeptname", d[2]).fluentPut("icon", d[3]));
                }
            }
            return list(data);
        });
        CampusServer.register("map_getDepartmentsByPid", params -> {
            JSONArray data = new JSONArray();
            for (String[] o : rows("organizations.txt")) {
                if (o[1].equals(params.get("oid"))) {
                    data.add(new JSONObject().fluentPut("organizationid", o[0]));
                }
            }
            return list(data);
        });
        CampusServer.register("map_getDepartmentById", params -> {
            for (String[] o : rows("organizations.txt")) {
                if (o[0].equals(params.get("oid"))) {
                    return organization(o).fluentPut("status", "true").toJSONString();
                }
            }
            return new JSONObject().fluentPut("status", "false").fluentPut("errorMsg", "无此机构").toJSONString();
        });
        CampusServer.register("map_search", params -> {
            String keywords = params.getOrDefault("keywords", "");
            JSONArray data = new JSONArray();
            for (String[] p : rows("places.txt")) {
                if (p[0].equals(params.get("zoneid")) && p[2].contains(keywords)) {
                    data.add(new JSONObject().fluentPut("id", p[1]).fluentPut("name", p[2]).fluentPut("address", p[3])
                            .fluentPut("coordinate", p[4]).fluentPut("type", p[5]).fluentPut("content", p[6]));
                }
            }
            for (String[] o : rows("organizations.txt")) {
                if (o[0].startsWith(params.getOrDefault("zoneid", "-")) && o[2].contains(keywords)) {
                    data.add(organization(o).fluentPut("id", o[0]).fluentPut("type", "Polygon"));
                }
            }
            return list(data);
        });
    }

    private static JSONObject organization(String[] o) {
        return new JSONObject().fluentPut("gid", o[0]).fluentPut("name", o[2]).fluentPut("address", o[3])
                .fluentPut("telephone", o[4]).fluentPut("coordinate", o[5]).fluentPut("content", o[6]);
    }

    private static String list(JSONArray data) {
        return new JSONObject().fluentPut("status", "true").fluentPut("data", data).toJSONString();
    }

    private static List<String[]> rows(String file) throws Exception {
        List<String[]> rows = new ArrayList<>();
        for (String line : CampusServer.read("search/" + file).split("\n")) {
            if (!line.isBlank() && !line.startsWith("#")) {
                rows.add(line.split("\\|", -1));
            }
        }
        return rows;
    }
}
