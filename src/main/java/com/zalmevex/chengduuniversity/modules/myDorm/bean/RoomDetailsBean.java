/*
 * Carries the details of one bed and its room, parsed by fastjson as the param of a ServerBean in
 * ChooseRoomPresenter.requestRoomInfo and passed to the view's bed dialog.
 */
package com.zalmevex.chengduuniversity.modules.myDorm.bean;

import java.util.List;

/**
 * Unlike BedInfoBean it does not implement Serializable, so it cannot be put into an Intent or
 * Bundle as a Serializable.
 */
public class RoomDetailsBean {

    /**
     * Held as a long here, while BedInfoBean keeps the same id as a String.
     */
    private long polygonid;
    private String bedName;
    private String roomName;
    private List<String> roomImg;
    private String feeRule;
    private String roomEquipmentInfo;
    private String bedNumber;

    public long getPolygonid() {
        return polygonid;
    }

    public void setPolygonid(long polygonid) {
        this.polygonid = polygonid;
    }

    public String getBedName() {
        return bedName;
    }

    public void setBedName(String bedName) {
        this.bedName = bedName;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public List<String> getRoomImg() {
        return roomImg;
    }

    public void setRoomImg(List<String> roomImg) {
        this.roomImg = roomImg;
    }

    public String getFeeRule() {
        return feeRule;
    }

    public void setFeeRule(String feeRule) {
        this.feeRule = feeRule;
    }

    public String getRoomEquipmentInfo() {
        return roomEquipmentInfo;
    }

    public void setRoomEquipmentInfo(String roomEquipmentInfo) {
        this.roomEquipmentInfo = roomEquipmentInfo;
    }

    public String getBedNumber() {
        return bedNumber;
    }

    public void setBedNumber(String bedNumber) {
        this.bedNumber = bedNumber;
    }
}
