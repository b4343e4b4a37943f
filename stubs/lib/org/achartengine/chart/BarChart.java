package org.achartengine.chart;

/**
 * Stand-in for AChartEngine's BarChart, kept for its Type: DEFAULT puts the bars of several series
 * side by side at each x, STACKED draws them over each other at the full width. The drawing is
 * done by {@link XYChart}.
 */
public class BarChart {
    public enum Type {
        DEFAULT, STACKED
    }
}
