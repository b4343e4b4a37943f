package com.baidu.mapapi.map;

import android.graphics.Canvas;

/**
 * Stand-in for the Baidu SDK overlay: a thing BaiduMap keeps (until remove() or clear()) and
 * MapView draws in zIndex order.
 */
public class Overlay {
    BaiduMap map;
    int zIndex;

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
        }
    }

    void draw(Canvas canvas, MapView view) {
    }
}
