/*
 * Stand-in for the campus server's dorm answers: the rooms a student may choose from and their beds
 * (bedroomBed_getBedStatus), a bed's details with its room's photos (bedroomBed_getBedDetail) and
 * check-in (studentBed_stay: takes a free bed for the student, refuses a taken one). Data in
 * stubs/server/dorm/; who holds which bed lives in memory, fresh at each start.
 */
package com.zalmevex.stub.server;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class DormApi {
    private DormApi() {
    }

    static void register() {
        Map<String, String[]> rooms = table("rooms"), beds = table("beds"), students = table("students");
        CampusServer.register("bedroomBed_getBedStatus", params -> {
            String[] student = students.get(params.get("examCode"));
            if (student == null) {
                return error("未找到该考生的住宿信息");
            }
            List<String> mine = Arrays.asList(student[1].split(";"));
            List<Map<String, Object>> roomAble = new ArrayList<>(), bed = new ArrayList<>();
            for (String id : mine) {
                if (rooms.containsKey(id)) {
                    roomAble.add(bean("polygonid", id, "roomName", rooms.get(id)[1], "geom", geom(rooms.get(id)[5])));
                }
            }
            for (String[] b : beds.values()) {
                if (mine.contains(b[1])) {
                    bed.add(bean("polygonid", b[0], "bedName", b[2], "roomName", rooms.get(b[1])[1],
                            "geom", geom(b[4]), "isChange", b[5].isEmpty() ? 1 : 0));
                }
            }
            return ok(bean("roomAble", roomAble, "bed", bed));
        });
        CampusServer.register("bedroomBed_getBedDetail", params -> {
            String[] b = beds.get(params.get("polygonid"));
            if (b == null) {
                return error("床位不存在");
            }
            String[] r = rooms.get(b[1]);
            return ok(bean("polygonid", Long.parseLong(b[0]), "bedName", b[2], "roomName", r[1], "feeRule", r[2],
                    "roomEquipmentInfo", r[3], "roomImg", r[4].split(";"), "bedNumber", b[3]));
        });
        CampusServer.register("studentBed_stay", params -> {
            String code = params.get("examCode");
            String[] b = beds.get(params.get("polygonid"));
            if (b == null || !students.containsKey(code)) {
                return error("床位或考生不存在");
            }
            if (!b[5].isEmpty()) {
                return error("该床位已被占用");
            }
            for (String[] other : beds.values()) {
                if (other[5].equals(code)) {
                    other[5] = "";
                }
            }
            b[5] = code;
            return ok(bean("polygonid", b[0], "bedName", b[2]));
        });
    }

    /** A data file's rows by their first column; a missing last column is read as empty. */
    private static Map<String, String[]> table(String name) {
        String text;
        try {
            text = CampusServer.read("dorm/" + name + ".txt");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Map<String, String[]> rows = new LinkedHashMap<>();
        for (String line : text.split("\n")) {
            if (!line.isBlank() && !line.startsWith("#")) {
                String[] row = line.trim().split("\\|", -1);
                rows.put(row[0], row);
            }
        }
        return rows;
    }

    /** "lon,lat lon,lat ..." as the JSON text of [[lon, lat], ...]. */
    private static String geom(String outline) {
        List<double[]> points = new ArrayList<>();
        for (String p : outline.split(" ")) {
            String[] ll = p.split(",");
            points.add(new double[] {Double.parseDouble(ll[0]), Double.parseDouble(ll[1])});
        }
        return JSON.toJSONString(points);
    }

    private static Map<String, Object> bean(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static String ok(Object param) {
        return JSON.toJSONString(bean("status", "true", "param", param));
    }

    private static String error(String message) {
        return JSON.toJSONString(bean("status", "false", "errorMsg", message));
    }
}
