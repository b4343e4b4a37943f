/*
 * Unlike the Baidu SDK map view, this stub draws no map tiles and has no pinch zoom; a drag only
 * pans, and the zoom changes only through map status updates.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the Baidu SDK map view. It renders no map tiles: it draws a light background, its
 * BaiduMap's overlays (markers, circles, lines) in zIndex order and the "my location" layer, in a
 * plain equirectangular projection (256 * 2^zoom pixels per 360 degrees) centred on the map
 * status target. Views added with MapViewLayoutParams sit at their map position. A tap on a
 * marker goes to the OnMarkerClickListener, other taps, double taps and long presses to the map
 * click listeners, and a drag pans the map (status change start, change..., finish).
 */
public class MapView extends ViewGroup {
    private static final LatLng DEFAULT_CENTER = new LatLng(39.915, 116.404);
    private static final float DEFAULT_ZOOM = 12;
    private static final double METERS_PER_DEGREE = 111320;

    private final BaiduMap map;
    private final GestureDetector gestures;
    private boolean dragging;

    public MapView(Context context) {
        this(context, (AttributeSet) null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, null);
    }

    public MapView(Context context, BaiduMapOptions options) {
        this(context, null, options == null ? null : options.mapStatus);
    }

    private MapView(Context context, AttributeSet attrs, MapStatus initial) {
        super(context, attrs);
        setWillNotDraw(false);
        MapStatus start = new MapStatus(DEFAULT_CENTER, DEFAULT_ZOOM);
        map = new BaiduMap(this, initial == null ? start : new MapStatusUpdate(initial).applyTo(start));
        gestures = new GestureDetector(context, new Gestures());
    }

    public BaiduMap getMap() {
        return map;
    }

    /** The stand-in draws no zoom controls. */
    public void showZoomControls(boolean show) {
    }

    /**
     * These three lifecycle methods are empty in this stub; in the Baidu SDK the app calls them
     * from its Activity lifecycle, and onDestroy releases the map.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /**
     * The Baidu SDK uses a Mercator projection, so away from the equator, positions and distances
     * here differ from it.
     */
    private double pixelsPerDegree() {
        return 256 * Math.pow(2, map.getMapStatus().zoom) / 360;
    }

    PointF toScreen(LatLng p) {
        LatLng c = map.getMapStatus().target;
        double ppd = pixelsPerDegree();
        return new PointF((float) (getWidth() / 2.0 + (p.longitude - c.longitude) * ppd),
                (float) (getHeight() / 2.0 - (p.latitude - c.latitude) * ppd));
    }

    LatLng fromScreen(float x, float y) {
        LatLng c = map.getMapStatus().target;
        double ppd = pixelsPerDegree();
        return new LatLng(c.latitude - (y - getHeight() / 2.0) / ppd, c.longitude + (x - getWidth() / 2.0) / ppd);
    }

    float metersToPixels(double meters) {
        return (float) (meters / METERS_PER_DEGREE * pixelsPerDegree());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp instanceof MapViewLayoutParams && ((MapViewLayoutParams) lp).position != null) {
                PointF p = toScreen(((MapViewLayoutParams) lp).position);
                int left = Math.round(p.x - w / 2f);
                int bottom = Math.round(p.y) + ((MapViewLayoutParams) lp).yOffset;
                child.layout(left, bottom - h, left + w, bottom);
            } else {
                child.layout(0, 0, w, h);
            }
        }
    }

    /** The overlays, lowest zIndex first (in adding order among equals). */
    private List<Overlay> sortedOverlays() {
        List<Overlay> list = new ArrayList<Overlay>(map.overlays);
        Collections.sort(list, new Comparator<Overlay>() {
            @Override
            public int compare(Overlay a, Overlay b) {
                return a.zIndex < b.zIndex ? -1 : (a.zIndex == b.zIndex ? 0 : 1);
            }
        });
        return list;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFF2EFE9);
        for (Overlay o : sortedOverlays()) {
            o.draw(canvas, this);
        }
        MyLocationData data = map.myLocationData;
        if (map.myLocationEnabled && data != null) {
            MyLocationConfiguration config = map.myLocationConfig;
            PointF p = toScreen(new LatLng(data.latitude, data.longitude));
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            float radius = metersToPixels(data.accuracy);
            paint.setColor(config != null ? config.accuracyCircleFillColor : 0x301E90FF);
            canvas.drawCircle(p.x, p.y, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(config != null ? config.accuracyCircleStrokeColor : 0xFF1E90FF);
            canvas.drawCircle(p.x, p.y, radius, paint);
            Drawable icon = config == null || config.customMarker == null ? null
                    : config.customMarker.getDrawable(getContext());
            if (icon != null && icon.getIntrinsicWidth() > 0 && icon.getIntrinsicHeight() > 0) {
                int w = icon.getIntrinsicWidth(), h = icon.getIntrinsicHeight();
                icon.setBounds(Math.round(p.x - w / 2f), Math.round(p.y - h / 2f),
                        Math.round(p.x - w / 2f) + w, Math.round(p.y - h / 2f) + h);
                icon.draw(canvas);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFF1E90FF);
                canvas.drawCircle(p.x, p.y, 10, paint);
            }
        }
    }

    private Marker markerAt(float x, float y) {
        List<Overlay> list = sortedOverlays();
        for (int i = list.size() - 1; i >= 0; i--) {
            Overlay o = list.get(i);
            if (o instanceof Marker) {
                Rect r = ((Marker) o).bounds(this);
                if (r.contains(Math.round(x), Math.round(y))) {
                    return (Marker) o;
                }
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if (dragging && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            dragging = false;
            map.endStatusChange();
        }
        return true;
    }

    private class Gestures extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Marker marker = markerAt(e.getX(), e.getY());
            if (marker != null && map.markerClickListener != null) {
                map.markerClickListener.onMarkerClick(marker);
            } else if (map.mapClickListener != null) {
                map.mapClickListener.onMapClick(fromScreen(e.getX(), e.getY()));
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (map.mapDoubleClickListener != null) {
                map.mapDoubleClickListener.onMapDoubleClick(fromScreen(e.getX(), e.getY()));
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (map.mapLongClickListener != null) {
                map.mapLongClickListener.onMapLongClick(fromScreen(e.getX(), e.getY()));
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!dragging) {
                dragging = true;
                map.beginDrag();
            }
            MapStatus s = map.getMapStatus();
            double ppd = pixelsPerDegree();
            LatLng target = new LatLng(s.target.latitude - distanceY / ppd, s.target.longitude + distanceX / ppd);
            map.moveStatus(new MapStatus(target, s.zoom));
            return true;
        }
    }
}
