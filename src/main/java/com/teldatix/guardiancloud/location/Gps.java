package com.teldatix.guardiancloud.location;

import com.baidu.mapapi.model.LatLng;

/**
 * A point given in the map's coordinates (GCJ-02, the coordinate type HomeActivity sets for the
 * map SDK) and converted to the watch's GPS coordinates (WGS-84), which FenseActivity sends for a
 * fence. The conversion inverts the GCJ-02 offset by one step of the usual approximation (error
 * of a few metres); points outside China carry no offset and stay as they are. toMap turns a GPS
 * point the server keeps back into the map point that converts to it.
 */
public class Gps {
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    private final double wgLat;
    private final double wgLon;

    public Gps(double lat, double lon) {
        if (outOfChina(lat, lon)) {
            wgLat = lat;
            wgLon = lon;
            return;
        }
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        wgLat = lat - dLat;
        wgLon = lon - dLon;
    }

    /** The map point whose conversion gives this GPS point, found by a few steps of correction. */
    public static LatLng toMap(double wgLat, double wgLon) {
        double lat = wgLat;
        double lon = wgLon;
        for (int i = 0; i < 10; i++) {
            Gps gps = new Gps(lat, lon);
            lat += wgLat - gps.getWgLat();
            lon += wgLon - gps.getWgLon();
        }
        return new LatLng(lat, lon);
    }

    public double getWgLat() {
        return wgLat;
    }

    public double getWgLon() {
        return wgLon;
    }

    private static boolean outOfChina(double lat, double lon) {
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
