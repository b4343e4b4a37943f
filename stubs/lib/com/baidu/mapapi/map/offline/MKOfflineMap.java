package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

/**
 * Stand-in for the Baidu SDK offline map manager. There are no offline maps here: it lists no
 * cities and no downloads, starts none, and so never calls its listener.
 */
public class MKOfflineMap {
    public static final int TYPE_DOWNLOAD_UPDATE = 0;
    public static final int TYPE_NEW_OFFLINE = 6;

    public boolean init(MKOfflineMapListener listener) {
        return true;
    }

    public ArrayList<MKOLSearchRecord> getOfflineCityList() {
        return new ArrayList<MKOLSearchRecord>();
    }

    public ArrayList<MKOLSearchRecord> searchCity(String cityName) {
        return new ArrayList<MKOLSearchRecord>();
    }

    public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
        return new ArrayList<MKOLUpdateElement>();
    }

    public MKOLUpdateElement getUpdateInfo(int cityID) {
        return null;
    }

    public boolean start(int cityID) {
        return false;
    }

    public boolean remove(int cityID) {
        return false;
    }

    public void destroy() {
    }
}
