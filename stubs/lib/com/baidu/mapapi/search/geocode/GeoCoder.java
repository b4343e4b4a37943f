package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Baidu SDK geocoder (a server there). A reverse geocode is answered from the
 * places registered with {@link #registerPlace}: the nearest one within 100 m gives the address
 * (city + district + street + number), and the others within 1 km are the POI list, nearest
 * first. With no place that near, the address is the coordinates as text ("lat,lng", 6
 * decimals, in the street field). A location off the globe gives RESULT_NOT_FOUND. The result
 * keeps the asked location and reaches the listener later on the main looper, unless destroy()
 * came first. A geocode finds the first registered place in the asked city whose address text
 * holds the asked address, else RESULT_NOT_FOUND.
 */
public class GeoCoder {
    private static final double ADDRESS_METERS = 100;
    private static final double POI_METERS = 1000;
    private static final List<Place> places = new ArrayList<Place>();

    private static class Place {
        final LatLng location;
        final ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();

        Place(LatLng location) {
            this.location = location;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    /** Stand-in API for tests and runs: a place the geocoder knows. */
    public static synchronized void registerPlace(LatLng location, String city, String district, String street,
            String streetNumber) {
        Place place = new Place(location);
        place.detail.city = city;
        place.detail.district = district;
        place.detail.street = street;
        place.detail.streetNumber = streetNumber;
        places.add(place);
    }

    /** Stand-in API for tests and runs: forgets every registered place. */
    public static synchronized void clearPlaces() {
        places.clear();
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = answer(option.location);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public boolean geocode(GeoCodeOption option) {
        final GeoCodeResult result = find(option);
        handler.post(() -> {
            if (!destroyed && listener != null) {
                listener.onGetGeoCodeResult(result);
            }
        });
        return true;
    }

    private static synchronized GeoCodeResult find(GeoCodeOption option) {
        GeoCodeResult result = new GeoCodeResult();
        for (Place p : places) {
            String text = text(p.detail);
            if ((option.city == null || p.detail.city.contains(option.city)) && option.address != null
                    && text.contains(option.address)) {
                result.location = p.location;
                result.address = text;
                return result;
            }
        }
        result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        return result;
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    private static synchronized ReverseGeoCodeResult answer(final LatLng at) {
        ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        if (at == null || Math.abs(at.latitude) > 90 || Math.abs(at.longitude) > 180) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            return result;
        }
        result.location = at;
        List<Place> near = new ArrayList<Place>();
        for (Place p : places) {
            if (distance(at, p.location) <= POI_METERS) {
                near.add(p);
            }
        }
        Collections.sort(near, (a, b) -> Double.compare(distance(at, a.location), distance(at, b.location)));
        if (!near.isEmpty() && distance(at, near.get(0).location) <= ADDRESS_METERS) {
            result.addressDetail = near.remove(0).detail;
        } else {
            result.addressDetail = new ReverseGeoCodeResult.AddressComponent();
            result.addressDetail.city = "";
            result.addressDetail.district = "";
            result.addressDetail.street = String.format(Locale.US, "%.6f,%.6f", at.latitude, at.longitude);
            result.addressDetail.streetNumber = "";
        }
        result.address = text(result.addressDetail);
        result.poiList = new ArrayList<PoiInfo>();
        for (Place p : near) {
            PoiInfo poi = new PoiInfo();
            poi.name = p.detail.street + p.detail.streetNumber;
            poi.address = text(p.detail);
            poi.city = p.detail.city;
            poi.location = p.location;
            result.poiList.add(poi);
        }
        return result;
    }

    private static String text(ReverseGeoCodeResult.AddressComponent d) {
        return d.city + d.district + d.street + d.streetNumber;
    }

    /** Great-circle distance in metres. */
    private static double distance(LatLng a, LatLng b) {
        double p1 = Math.toRadians(a.latitude), p2 = Math.toRadians(b.latitude);
        double dp = p2 - p1, dl = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
