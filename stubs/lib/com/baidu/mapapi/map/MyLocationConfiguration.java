package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu SDK "my location" layer style: the icon and the colours of the accuracy
 * circle MapView draws. The map never follows or rotates with the location, so the mode and the
 * direction flag are only accepted.
 */
public class MyLocationConfiguration {
    public enum LocationMode {
        NORMAL
    }

    final BitmapDescriptor customMarker;
    final int accuracyCircleFillColor;
    final int accuracyCircleStrokeColor;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker,
            int accuracyCircleFillColor, int accuracyCircleStrokeColor) {
        this.customMarker = customMarker;
        this.accuracyCircleFillColor = accuracyCircleFillColor;
        this.accuracyCircleStrokeColor = accuracyCircleStrokeColor;
    }
}
