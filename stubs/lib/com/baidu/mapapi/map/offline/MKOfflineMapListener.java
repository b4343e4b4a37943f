package com.baidu.mapapi.map.offline;

/** Stand-in for the Baidu SDK offline map listener (the stand-in MKOfflineMap never calls it). */
public interface MKOfflineMapListener {
    void onGetOfflineMapState(int type, int state);
}
