/*
 * Carries one organization or polygon detail as plain Strings, filled through setters and read
 * through getters. Nothing is parsed here, so callers must take coordinate apart themselves. Being
 * Serializable, the whole object can be written out and read back in one piece.
 */
package com.zalmevex.chengduuniversity.modules.search.bean;

import java.io.Serializable;

/**
 * One organization (map_getDepartmentById) or polygon detail, the reply's fields at its top level; coordinate is "[lon,lat]".
 */
public class OrganizationBean implements Serializable {

    private String status;
    private String gid;
    private String name;
    private String address;
    private String telephone;
    /**
     * Kept as text, for example "[104.1,30.6]"; a reader has to strip the brackets and split at
     * the comma before it can use the two numbers.
     */
    private String coordinate;
    private String content;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(String coordinate) {
        this.coordinate = coordinate;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
