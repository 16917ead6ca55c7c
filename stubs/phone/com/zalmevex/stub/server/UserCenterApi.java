/*
 * Stand-in answers of the campus server for the user center: the notices, paged
 * (mobile/notifyInterface_list), and the newest published app version
 * (mobile/appVersionInterface_update), over the files in stubs/server/usercenter/.
 */
package com.zalmevex.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class UserCenterApi {

    private UserCenterApi() {
    }

    static void register() {
        CampusServer.register("notifyInterface_list", params -> {
            JSONArray all = JSON.parseArray(CampusServer.read("usercenter/notices.json"));
            int page = Integer.parseInt(params.get("page")), size = Integer.parseInt(params.get("pageSize"));
            int from = Math.min(all.size(), (page - 1) * size), to = Math.min(all.size(), from + size);
            JSONObject answer = new JSONObject();
            answer.put("status", "true");
            answer.put("hasNext", to < all.size() ? "1" : "0");
            answer.put("data", all.subList(from, to));
            return answer.toJSONString();
        });
        CampusServer.register("appVersionInterface_update", params -> {
            JSONObject newest = null;
            for (Object version : JSON.parseArray(CampusServer.read("usercenter/versions.json"))) {
                JSONObject v = (JSONObject) version;
                if (newest == null || v.getLongValue("versionCode") > newest.getLongValue("versionCode")) {
                    newest = v;
                }
            }
            return newest.toJSONString();
        });
    }
}
