package com.zalmevex.chengduuniversity.modules.navigation.bean;

import java.io.Serializable;
import java.util.Objects;

/**
 * A start or end point of a route: its name and [lon, lat]; type 1 is my location, 2 a search result.
 * A point chosen on the map is posted on EventBus with start telling which end it is.
 */
public class LocationBean implements Serializable {

    private String id;
    private String name;
    /**
     * 1 for my location, 2 for a search result; not part of equals or hashCode.
     */
    private int type;
    private double lon;
    private double lat;
    /**
     * Which end of the route this point fills. equals ignores it, so a start and an end at the
     * same place are equal.
     */
    private boolean start;

    public LocationBean() {
    }

    /**
     * Takes lat before lon, unlike the [lon, lat] order used everywhere else.
     */
    public LocationBean(String name, double lat, double lon, boolean start) {
        this.name = name;
        this.lat = lat;
        this.lon = lon;
        this.start = start;
    }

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public boolean isStart() {
        return start;
    }

    public void setStart(boolean start) {
        this.start = start;
    }

    /**
     * The same place: same name and [lon, lat]. Anything else, a NavigationBean too, is not.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LocationBean)) {
            return false;
        }
        LocationBean other = (LocationBean) o;
        // Coordinates are compared exactly with ==, so a point that differs in the last digit is a
        // different place.
        return Objects.equals(name, other.name) && lat == other.lat && lon == other.lon;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields equals compares, so equal places hash alike.
        return Objects.hash(name, lat, lon);
    }
}
