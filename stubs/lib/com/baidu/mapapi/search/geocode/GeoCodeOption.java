package com.baidu.mapapi.search.geocode;

/** Stand-in for the Baidu SDK geocode (address to place) request: a plain value. */
public class GeoCodeOption {
    String city;
    String address;

    public GeoCodeOption city(String city) {
        this.city = city;
        return this;
    }

    public GeoCodeOption address(String address) {
        this.address = address;
        return this;
    }
}
