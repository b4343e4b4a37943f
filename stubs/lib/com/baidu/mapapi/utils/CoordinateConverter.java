package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu SDK coordinate converter. It converts nothing: convert() returns the
 * coordinate it was given, unchanged, whatever the source type.
 */
public class CoordinateConverter {
    public enum CoordType {
        GPS
    }

    private LatLng coord;

    public CoordinateConverter from(CoordType type) {
        return this;
    }

    public CoordinateConverter coord(LatLng latLng) {
        coord = latLng;
        return this;
    }

    public LatLng convert() {
        return coord;
    }
}
