package org.achartengine.tools;

/** Stand-in for AChartEngine's PanListener: told after the chart view moved its visible range. */
public interface PanListener {
    void panApplied();
}
