/*
 * Holds a longitude/latitude pair that cannot be changed after construction; the constructor takes
 * longitude before latitude.
 */
package com.rennoren.framework.bean;

/**
 * 经纬度
 */
public class LocationBean {

    private double longitude;
    private double latitude;

    public LocationBean(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

}
