package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu SDK map controller of a MapView. It keeps the overlays, the map status,
 * the "my location" data and the listeners the app gives it; MapView draws them and turns touches
 * into the click and status-change callbacks. Setting or "animating" a status applies it at once
 * and, when the centre or zoom really changes, calls the status-change listener (start, change,
 * finish) before returning.
 */
public class BaiduMap {
    /** onMapStatusChangeStart reasons: a drag on the view, or a status set by the app. */
    private static final int REASON_GESTURE = 1;
    private static final int REASON_DEVELOPER = 3;

    private final MapView view;
    final List<Overlay> overlays = new ArrayList<Overlay>();
    private MapStatus status;
    boolean myLocationEnabled;
    MyLocationConfiguration myLocationConfig;
    MyLocationData myLocationData;

    OnMapClickListener mapClickListener;
    OnMapLongClickListener mapLongClickListener;
    OnMapDoubleClickListener mapDoubleClickListener;
    OnMarkerClickListener markerClickListener;
    private OnMapStatusChangeListener statusListener;

    BaiduMap(MapView view, MapStatus status) {
        this.view = view;
        this.status = status;
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        void onMapPoiClick(MapPoi poi);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMapDoubleClickListener {
        void onMapDoubleClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlay.map = this;
        overlays.add(overlay);
        redraw();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        overlay.map = null;
        redraw();
    }

    /** Removes every overlay (not the views added to the MapView, nor the location layer). */
    public void clear() {
        for (Overlay o : overlays) {
            o.map = null;
        }
        overlays.clear();
        redraw();
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        MapStatus next = update.applyTo(status);
        if (next.zoom == status.zoom && next.target.latitude == status.target.latitude
                && next.target.longitude == status.target.longitude) {
            return;
        }
        beginStatusChange(REASON_DEVELOPER);
        moveStatus(next);
        endStatusChange();
    }

    /** No animation in the stand-in: the same as setMapStatus. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    void beginStatusChange(int reason) {
        if (statusListener != null) {
            statusListener.onMapStatusChangeStart(status, reason);
        }
    }

    void moveStatus(MapStatus next) {
        status = next;
        redraw();
        if (statusListener != null) {
            statusListener.onMapStatusChange(status);
        }
    }

    void endStatusChange() {
        if (statusListener != null) {
            statusListener.onMapStatusChangeFinish(status);
        }
    }

    /** For MapView: a drag starts. */
    void beginDrag() {
        beginStatusChange(REASON_GESTURE);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        redraw();
    }

    public void setMyLocationConfigeration(MyLocationConfiguration config) {
        myLocationConfig = config;
        redraw();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        redraw();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnMapDoubleClickListener(OnMapDoubleClickListener listener) {
        mapDoubleClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    void redraw() {
        view.requestLayout();
        view.invalidate();
    }
}
