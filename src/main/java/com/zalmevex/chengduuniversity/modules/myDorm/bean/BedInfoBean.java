/*
 * Holds one bed as parsed from the bed-status response and, through getFloor, derives a floor
 * number from characters of its polygon id.
 */
package com.zalmevex.chengduuniversity.modules.myDorm.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 床位信息
 */
public class BedInfoBean implements Serializable {

    private String polygonid;
    private String bedName;
    private int isChange; //1 能调宿  0 不能调宿
    private String geom;
    private String roomName;

    public String getPolygonid() {
        return polygonid;
    }

    public void setPolygonid(String polygonid) {
        this.polygonid = polygonid;
    }

    public String getBedName() {
        return bedName;
    }

    public void setBedName(String bedName) {
        this.bedName = bedName;
    }

    public int getIsChange() {
        return isChange;
    }

    public void setIsChange(int isChange) {
        this.isChange = isChange;
    }

    public String getGeom() {
        return geom;
    }

    public void setGeom(String geom) {
        this.geom = geom;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    /**
     * Reads the two characters at indexes 4 and 5 of polygonid and subtracts 9, so an id like
     * "0000120" gives "12" and then 3. A null or empty id yields 0, while an id shorter than six
     * characters or with non-digits at those indexes throws.
     */
    public int getFloor(){
        if (TextUtils.isEmpty(polygonid)){
            return 0;
        }else {
           String floor =  polygonid.substring(4,6);
           return Integer.parseInt(floor)-9;
        }
    }
}
