/*
 * Holds the title, body text, links, image URL and other fields of one share, with defaults preset
 * so a new instance can be shared as is. ShareUI reads every getter when a target is tapped and
 * passes each value to the share library unchanged, except that for SMS the title URL is appended
 * to the body. Setters store values as given, with no checks.
 */
package com.zalmevex.shareui;

/**
 * 这里是分份文字的样式
 */

public class ShareText {
    private String shareTitle="示例大学地图";
    /**
     * Besides being the title link, this value is appended after a space to the body text when
     * sharing by SMS, so the link reaches the recipient inside the message itself.
     */
    private String shareTitleUrl="http://a.app.qq.com/o/simple.jsp?pkgname=com.example.campusmap";
    private String shareText="示例大学地图APP是一款免费为全校师生提供位置服务的客户端，系统主要包含：三维校园、二维微地图、VR全景校园，支持位置搜索、定位，路径规划等功能，为大家校内出行和学习生活提供便捷服务，欢迎大家下载使用，系统登录使用学校统一身份认证平台账户信息";
    private String shareUrl="http://a.app.qq.com/o/simple.jsp?pkgname=com.example.campusmap";
    private String shareSite="";
    private String shareSiteUrl="";
    private String shareImageUrl="http://gis.university.example/mapstatic/3d/img/logo.png";
    private String shareAddress="";

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareTitleUrl() {
        return shareTitleUrl;
    }

    public void setShareTitleUrl(String shareTitleUrl) {
        this.shareTitleUrl = shareTitleUrl;
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareSite() {
        return shareSite;
    }

    public void setShareSite(String shareSite) {
        this.shareSite = shareSite;
    }

    public String getShareSiteUrl() {
        return shareSiteUrl;
    }

    public void setShareSiteUrl(String shareSiteUrl) {
        this.shareSiteUrl = shareSiteUrl;
    }

    public String getShareImageUrl() {
        return shareImageUrl;
    }

    public void setShareImageUrl(String shareImageUrl) {
        this.shareImageUrl = shareImageUrl;
    }

    public String getShareAddress() {
        return shareAddress;
    }

    public void setShareAddress(String shareAddress) {
        this.shareAddress = shareAddress;
    }
}
