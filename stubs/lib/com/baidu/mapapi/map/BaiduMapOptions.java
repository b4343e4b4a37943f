package com.baidu.mapapi.map;

/** Stand-in for the Baidu SDK map options: only the initial map status. */
public class BaiduMapOptions {
    MapStatus mapStatus;

    public BaiduMapOptions mapStatus(MapStatus status) {
        mapStatus = status;
        return this;
    }
}
