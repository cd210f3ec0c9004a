package com.selrivan.qmdgbusiness.bean;

import java.io.Serializable;

/**
 * A work or material place, or an employee's location; lat and lng arrive as strings.
 */
public class Address implements Serializable {
    private String address;
    private String lat;
    private String lng;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }
}
