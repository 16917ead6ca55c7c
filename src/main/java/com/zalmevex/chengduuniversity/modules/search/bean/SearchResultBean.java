/*
 * Holds one search hit as plain strings taken straight from the reply; nothing is parsed, so
 * coordinate has to be split by whoever reads it.
 */
package com.zalmevex.chengduuniversity.modules.search.bean;

import java.io.Serializable;

/**
 * One map_search hit; coordinate is "[lon,lat]", type "Point" marks a bare point.
 */
public class SearchResultBean implements Serializable {

    private String id;
    private String name;
    private String address;
    private String coordinate;
    /**
     * Compared as text, only the exact value "Point" marks a bare point; any other value, or null,
     * does not.
     */
    private String type;
    private String content;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(String coordinate) {
        this.coordinate = coordinate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
