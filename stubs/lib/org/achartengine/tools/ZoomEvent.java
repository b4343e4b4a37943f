package org.achartengine.tools;

/** Stand-in for AChartEngine's ZoomEvent: whether a zoom step went in or out, and by how much. */
public class ZoomEvent {
    private final boolean zoomIn;
    private final float zoomRate;

    public ZoomEvent(boolean zoomIn, float zoomRate) {
        this.zoomIn = zoomIn;
        this.zoomRate = zoomRate;
    }

    public boolean isZoomIn() {
        return zoomIn;
    }

    public float getZoomRate() {
        return zoomRate;
    }
}
