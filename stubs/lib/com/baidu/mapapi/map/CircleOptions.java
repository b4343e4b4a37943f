/*
 * Unlike the Baidu SDK, which draws circles in its own map engine, this stub paints the circle on
 * MapView's canvas, turning the radius into pixels at a fixed 111320 metres per degree.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

/** Stand-in for the Baidu SDK circle options: a circle of a radius in metres, filled and outlined. */
public class CircleOptions extends OverlayOptions {
    private LatLng center;
    private int radius;
    private int fillColor;
    private Stroke stroke;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(int radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions fillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public CircleOptions stroke(Stroke stroke) {
        this.stroke = stroke;
        return this;
    }

    @Override
    Overlay newOverlay() {
        final LatLng c = center;
        final int r = radius;
        final int fill = fillColor;
        final Stroke s = stroke;
        return new Overlay() {
            @Override
            void draw(Canvas canvas, MapView view) {
                PointF p = view.toScreen(c);
                float px = view.metersToPixels(r);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(fill);
                canvas.drawCircle(p.x, p.y, px, paint);
                if (s != null) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(s.strokeWidth);
                    paint.setColor(s.color);
                    canvas.drawCircle(p.x, p.y, px, paint);
                }
            }
        };
    }
}
