package com.baidu.mapapi.map;

/** Stand-in for the Baidu SDK map status change: the centre and/or zoom to set, as a plain value. */
public class MapStatusUpdate {
    private final MapStatus change;

    MapStatusUpdate(MapStatus change) {
        this.change = change;
    }

    /** The status after this update is applied to current: values it leaves unset are kept. */
    MapStatus applyTo(MapStatus current) {
        return new MapStatus(change.target != null ? change.target : current.target,
                Float.isNaN(change.zoom) ? current.zoom : change.zoom);
    }
}
