/*
 * Holds a route request as two LocationBean ends and the carNagrtive flag; equality and hashing
 * combine all three, so two requests match only when both ends and the flag match.
 */
package com.zalmevex.chengduuniversity.modules.navigation.bean;

import java.io.Serializable;
import java.util.Objects;

/**
 * A route to search: start and end, and whether it is driven (else walked).
 */
public class NavigationBean implements Serializable {

    private LocationBean startLocation;
    private LocationBean endLocation;
    private boolean carNagrtive;

    public LocationBean getStartLocation() {
        return startLocation;
    }

    public void setStartLocation(LocationBean startLocation) {
        this.startLocation = startLocation;
    }

    public LocationBean getEndLocation() {
        return endLocation;
    }

    public void setEndLocation(LocationBean endLocation) {
        this.endLocation = endLocation;
    }

    public boolean isCarNagrtive() {
        return carNagrtive;
    }

    public void setCarNagrtive(boolean carNagrtive) {
        this.carNagrtive = carNagrtive;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NavigationBean)) {
            return false;
        }
        NavigationBean other = (NavigationBean) o;
        // Each end is compared with LocationBean.equals, which checks only name, lat and lon, so
        // ends that differ just in id, type or start still count as equal; a null end matches only
        // another null end.
        return Objects.equals(startLocation, other.startLocation) && Objects.equals(endLocation, other.endLocation)
                && carNagrtive == other.carNagrtive;
    }

    @Override
    public int hashCode() {
        return Objects.hash(startLocation, endLocation, carNagrtive);
    }
}
