/*
 * Moves a picked place between screens as a Parcelable and is also stored as history. The Parcel
 * constructor and writeToParcel must stay mirror images, and CREATOR is the hook Android uses to
 * rebuild the object and its arrays from a Parcel.
 */
package com.zalmevex.chengduuniversity.modules.search.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place picked in the search (or tapped on the map): handed back to the maps in an Intent and kept
 * as JSON in the search history. location is [lon, lat]; distance in km.
 */
public class SearchBean implements Parcelable {

    private String id;
    private String name;
    private String content;
    private String addressName;
    private String phone;
    private double[] location;
    private double distance;

    public SearchBean() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: five strings, the location
     * array, then distance. Adding or moving a field on one side only shifts every later value.
     */
    protected SearchBean(Parcel in) {
        id = in.readString();
        name = in.readString();
        content = in.readString();
        addressName = in.readString();
        phone = in.readString();
        // createDoubleArray gives back null when a null array was written, so a bean without a
        // location comes back with location null, not an empty array.
        location = in.createDoubleArray();
        distance = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(content);
        dest.writeString(addressName);
        dest.writeString(phone);
        dest.writeDoubleArray(location);
        dest.writeDouble(distance);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    public static final Creator<SearchBean> CREATOR = new Creator<SearchBean>() {
        @Override
        public SearchBean createFromParcel(Parcel in) {
            return new SearchBean(in);
        }

        @Override
        public SearchBean[] newArray(int size) {
            return new SearchBean[size];
        }
    };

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAddressName() {
        return addressName;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public double[] getLocation() {
        return location;
    }

    public void setLocation(double[] location) {
        // The array is stored as given, not copied, so later changes the caller makes to it show
        // up in this bean.
        this.location = location;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }
}
