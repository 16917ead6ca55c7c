package com.zalmevex.chengduuniversity.modules.myDorm.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 房间信息: a room the student may choose from, with its outline.
 */
public class RoomInfoBean implements Serializable {

    private String polygonid;
    private String geom;

    public void setPolygonid(String polygonid) {
        this.polygonid = polygonid;
    }

    /**
     * JSON array of [lon, lat] pairs.
     */
    public String getGeom() {
        return geom;
    }

    public void setGeom(String geom) {
        this.geom = geom;
    }

    /**
     * Floor number from polygonid, by the same rule as BedInfoBean.getFloor.
     */
    public int getFloor() {
        // A null or empty id reads as floor 0.
        if (TextUtils.isEmpty(polygonid)) {
            return 0;
        } else {
            // Characters 4 and 5 of polygonid, minus 9: "abcd12..." gives floor 3. Throws if the
            // id is shorter than 6 or those aren't digits.
            return Integer.parseInt(polygonid.substring(4, 6)) - 9;
        }
    }
}
