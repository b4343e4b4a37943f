package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu SDK marker: a position with its icon, title and extra info. MapView
 * draws the icon with its bottom centre on the position (a red dot when there is no icon), and
 * a tap inside it goes to the map's OnMarkerClickListener.
 */
public class Marker extends Overlay {
    private static final int DOT_RADIUS = 12;

    private LatLng position;
    private final BitmapDescriptor icon;
    private final String title;
    private final Bundle extraInfo;

    Marker(LatLng position, BitmapDescriptor icon, String title, Bundle extraInfo, int zIndex) {
        this.position = position;
        this.icon = icon;
        this.title = title;
        this.extraInfo = extraInfo;
        this.zIndex = zIndex;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        if (map != null) {
            map.redraw();
        }
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    private Drawable image(MapView view) {
        return icon == null ? null : icon.getDrawable(view.getContext());
    }

    /** Where the marker is drawn on the view. */
    Rect bounds(MapView view) {
        PointF p = view.toScreen(position);
        int x = Math.round(p.x), y = Math.round(p.y);
        Drawable d = image(view);
        if (d == null) {
            return new Rect(x - DOT_RADIUS, y - DOT_RADIUS, x + DOT_RADIUS, y + DOT_RADIUS);
        }
        int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 2 * DOT_RADIUS;
        int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 2 * DOT_RADIUS;
        return new Rect(x - w / 2, y - h, x - w / 2 + w, y);
    }

    @Override
    void draw(Canvas canvas, MapView view) {
        Rect r = bounds(view);
        Drawable d = image(view);
        if (d != null) {
            d.setBounds(r);
            d.draw(canvas);
        } else {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.RED);
            canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), DOT_RADIUS, paint);
        }
    }
}
