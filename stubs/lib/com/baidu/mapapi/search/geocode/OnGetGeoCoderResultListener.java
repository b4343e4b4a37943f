package com.baidu.mapapi.search.geocode;

/** Stand-in for the Baidu SDK geocoder listener; GeoCoder calls it on the main looper. */
public interface OnGetGeoCoderResultListener {
    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
