/*
 * Stand-in for the campus server's user answers: login_cheackUser checks a student's number and
 * password against stubs/server/user/students.json; map_getMapConfig answers a zone's map
 * configuration from stubs/server/user/mapconfig.json.
 */
package com.zalmevex.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class UserApi {

    private UserApi() {
    }

    static void register() {
        CampusServer.register("login_cheackUser", params -> {
            JSONArray students = JSON.parseArray(CampusServer.read("user/students.json"));
            for (int i = 0; i < students.size(); i++) {
                JSONObject student = students.getJSONObject(i);
                if (student.getString("xh").equals(params.get("name"))) {
                    if (!student.getString("password").equals(params.get("password"))) {
                        return error("1002", "密码错误");
                    }
                    JSONObject user = new JSONObject(student);
                    user.remove("password");
                    user.put("status", "true");
                    return user.toJSONString();
                }
            }
            return error("1001", "用户不存在");
        });
        CampusServer.register("map_getMapConfig", params -> {
            JSONObject configs = JSON.parseObject(CampusServer.read("user/mapconfig.json"));
            JSONObject config = configs.getJSONObject(String.valueOf(params.get("zoneid")));
            JSONObject answer = config == null ? new JSONObject() : new JSONObject(config);
            answer.put("status", config != null);
            return answer.toJSONString();
        });
    }

    private static String error(String code, String content) {
        JSONObject answer = new JSONObject();
        answer.put("status", "false");
        answer.put("errorCode", code);
        answer.put("errorContent", content);
        return answer.toJSONString();
    }
}
