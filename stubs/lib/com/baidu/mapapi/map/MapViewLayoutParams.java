package com.baidu.mapapi.map;

import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu SDK layout params of a view added to MapView: MapView places the view
 * with its bottom centre on the position, moved down by yOffset pixels (up when negative).
 */
public class MapViewLayoutParams extends ViewGroup.LayoutParams {
    /** mapMode (placed at a map position) is the only mode the stand-in has. */
    public enum ELayoutMode {
        mapMode
    }

    final LatLng position;
    final int yOffset;

    MapViewLayoutParams(Builder b) {
        super(b.width, b.height);
        position = b.position;
        yOffset = b.yOffset;
    }

    public static class Builder {
        private LatLng position;
        private int width = WRAP_CONTENT;
        private int height = WRAP_CONTENT;
        private int yOffset;

        public Builder layoutMode(ELayoutMode mode) {
            return this;
        }

        public Builder position(LatLng position) {
            this.position = position;
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder yOffset(int yOffset) {
            this.yOffset = yOffset;
            return this;
        }

        public MapViewLayoutParams build() {
            return new MapViewLayoutParams(this);
        }
    }
}
