package org.achartengine.chart;

/** Stand-in for AChartEngine's PointStyle: the marker drawn at each point of a line series. */
public enum PointStyle {
    SQUARE, CIRCLE
}
