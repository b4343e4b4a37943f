package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the Baidu SDK marker image: a bitmap or a drawable resource, loaded when a map
 * first draws it (so descriptors can be made before any Context is known). After recycle() the
 * stand-in map draws a plain dot instead.
 */
public class BitmapDescriptor {
    private Bitmap bitmap;
    private final int resId;
    private Drawable drawable;
    private boolean recycled;

    BitmapDescriptor(Bitmap bitmap, int resId) {
        this.bitmap = bitmap;
        this.resId = resId;
    }

    /** The image to draw, or null when there is none (recycled, or the resource can't be loaded). */
    Drawable getDrawable(Context context) {
        if (recycled) {
            return null;
        }
        if (drawable == null) {
            try {
                drawable = bitmap != null ? new BitmapDrawable(context.getResources(), bitmap)
                        : context.getResources().getDrawable(resId, context.getTheme());
            } catch (RuntimeException e) {
                return null;
            }
        }
        return drawable;
    }

    public void recycle() {
        recycled = true;
        bitmap = null;
        drawable = null;
    }
}
