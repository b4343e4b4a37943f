package com.baidu.mapapi.map;

/** Stand-in for the Baidu SDK outline style: width in pixels and ARGB colour. */
public class Stroke {
    final int strokeWidth;
    final int color;

    public Stroke(int width, int color) {
        this.strokeWidth = width;
        this.color = color;
    }
}
