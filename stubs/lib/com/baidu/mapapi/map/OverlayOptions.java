package com.baidu.mapapi.map;

/** Stand-in for the Baidu SDK overlay options: each kind makes the overlay BaiduMap keeps and draws. */
public abstract class OverlayOptions {
    abstract Overlay newOverlay();
}
