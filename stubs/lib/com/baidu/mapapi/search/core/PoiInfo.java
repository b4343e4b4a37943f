package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/** Stand-in for the Baidu SDK place of interest: a plain value. */
public class PoiInfo {
    public String name;
    public String address;
    public String city;
    public LatLng location;
}
