package com.zalmevex.chengduuniversity.modules.myDorm.bean;

/**
 * The param of a successful check-in answer; the app reads only its status.
 */
public class CheckInRoomBean {
}
