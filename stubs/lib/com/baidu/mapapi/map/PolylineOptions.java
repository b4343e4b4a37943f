/*
 * Unlike the Baidu SDK, which draws lines in its own map engine, this stub strokes straight screen
 * segments on MapView's canvas.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Baidu SDK polyline options: a line through the points (none under two points). */
public class PolylineOptions extends OverlayOptions {
    private int width = 5;
    private int color = 0xFF000000;
    private List<LatLng> points = new ArrayList<LatLng>();

    public PolylineOptions width(int width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions points(List<LatLng> points) {
        this.points = points;
        return this;
    }

    @Override
    Overlay newOverlay() {
        final List<LatLng> pts = new ArrayList<LatLng>(points);
        final int w = width;
        final int c = color;
        return new Overlay() {
            @Override
            void draw(Canvas canvas, MapView view) {
                if (pts.size() < 2) {
                    return;
                }
                Path path = new Path();
                for (int i = 0; i < pts.size(); i++) {
                    PointF p = view.toScreen(pts.get(i));
                    if (i == 0) {
                        path.moveTo(p.x, p.y);
                    } else {
                        path.lineTo(p.x, p.y);
                    }
                }
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(w);
                paint.setColor(c);
                canvas.drawPath(path, paint);
            }
        };
    }
}
