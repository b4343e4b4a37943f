package org.achartengine.tools;

/** Stand-in for AChartEngine's ZoomListener: told after a zoom step and after a zoom reset. */
public interface ZoomListener {
    void zoomApplied(ZoomEvent e);

    void zoomReset();
}
