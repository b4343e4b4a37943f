package com.teldatix.guardiancloud.bean;

import java.io.Serializable;

/**
 * One of a watch's three geofences (fenceid 1-3) as the server lists it: a circle of radius
 * metres around lat/lng; status 1 means the fence is on. Passed between screens in an Intent.
 */
public class Fence implements Serializable {
    private long id;
    private double lat;
    private double lng;
    private int radius;
    private int status;

    public void setId(long id) {
        this.id = id;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
