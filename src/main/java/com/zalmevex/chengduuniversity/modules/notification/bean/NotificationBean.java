/*
 * A plain holder of one notice's title, time and url, each a String with no checks, so any of them
 * stays null until its setter is called.
 */
package com.zalmevex.chengduuniversity.modules.notification.bean;

/**
 * 通知公告：标题、发布时间和链接（可为空）
 */
public class NotificationBean {
    private String title;
    private String time;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
