/*
 * Plain mutable holder for a location: longitude, latitude and an address, each with a getter and
 * setter. The coordinates start at 0.0 and the address at null.
 */
package com.melritro.marketing.portal.bean;

public class AMapLocationBean {
    private double longitude;
    private double latitude;
    private String address;

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
