package com.baidu.mapapi.map.offline;

import com.baidu.mapapi.model.LatLng;

/** Stand-in for the Baidu SDK offline download state: a plain value (ratio in percent). */
public class MKOLUpdateElement {
    public int cityID;
    public String cityName;
    public int ratio;
    public boolean update;
    public LatLng geoPt;
}
