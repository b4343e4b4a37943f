package com.baidu.mapapi.map.offline;

/** Stand-in for the Baidu SDK offline city record: a plain value (size in bytes). */
public class MKOLSearchRecord {
    public int cityID;
    public String cityName;
    public int size;
}
