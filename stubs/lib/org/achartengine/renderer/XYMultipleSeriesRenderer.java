package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint.Align;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

/**
 * Stand-in for AChartEngine's XYMultipleSeriesRenderer: the settings of one XY chart (ranges per
 * Y scale, labels, titles, colors, grid, margins, bars, pan and zoom, the series renderers) as the
 * app sets them. The chart view reads them on each draw and moves the ranges on pan and zoom, so
 * getXAxisMin/Max give the range now shown. An unset range value is NaN and is taken from the data.
 * Also kept: a date format for time-chart X labels that can change after the chart is made, two
 * horizontal threshold lines (base lines) and a switch to show only the text X labels.
 */
public class XYMultipleSeriesRenderer {
    private final int scaleNumber;
    private final double[] minX, maxX, minY, maxY;
    private final String[] yTitle;
    private final int[] yLabelsColor;
    private final Align[] yLabelsAlign, yAxisAlign;
    private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
    private final TreeMap<Double, String> xTextLabels = new TreeMap<Double, String>();

    private double[] initialRange, panLimits, zoomLimits;
    private boolean panEnabled = true, zoomEnabled = true, zoomXEnabled = true, zoomYEnabled = true;
    private boolean zoomButtonsVisible;
    private double zoomInLimitX, zoomInLimitY;
    private int xLabels = 5, yLabels = 5;
    private Align xLabelsAlign = Align.CENTER;
    private int xLabelsColor = Color.LTGRAY, labelsColor = Color.LTGRAY, axesColor = Color.LTGRAY;
    private int gridColor = Color.argb(75, 200, 200, 200);
    private float labelsTextSize = 10, axisTitleTextSize = 12, legendTextSize = 12;
    private boolean showLegend = true, showAxes = true, showGridX, showGridY, showTickMarks = true;
    private String xTitle = "";
    private int[] margins = { 20, 30, 10, 20 };
    private int marginsColor, backgroundColor = Color.BLACK;
    private boolean applyBackgroundColor;
    private float pointSize = 3;
    private double barSpacing;
    private float barWidth = -1;
    private String xLabelDateFormat;
    private boolean showBaseLine1, showBaseLine2, useCustomXLabel;
    private float baseLine1, baseLine2;

    public XYMultipleSeriesRenderer() {
        this(1);
    }

    public XYMultipleSeriesRenderer(int scaleNumber) {
        this.scaleNumber = scaleNumber;
        minX = nanArray(scaleNumber);
        maxX = nanArray(scaleNumber);
        minY = nanArray(scaleNumber);
        maxY = nanArray(scaleNumber);
        yTitle = new String[scaleNumber];
        Arrays.fill(yTitle, "");
        yLabelsColor = new int[scaleNumber];
        Arrays.fill(yLabelsColor, Color.LTGRAY);
        yLabelsAlign = new Align[scaleNumber];
        Arrays.fill(yLabelsAlign, Align.CENTER);
        yAxisAlign = new Align[scaleNumber];
        Arrays.fill(yAxisAlign, Align.LEFT);
    }

    private static double[] nanArray(int n) {
        double[] a = new double[n];
        Arrays.fill(a, Double.NaN);
        return a;
    }

    public int getScaleNumber() { return scaleNumber; }

    // series renderers: renderer i draws dataset series i
    public synchronized void addSeriesRenderer(XYSeriesRenderer r) { renderers.add(r); }
    public synchronized void addSeriesRenderer(int index, XYSeriesRenderer r) { renderers.add(index, r); }
    public synchronized XYSeriesRenderer getSeriesRendererAt(int index) { return renderers.get(index); }
    public synchronized int getSeriesRendererCount() { return renderers.size(); }
    public synchronized void removeAllRenderers() { renderers.clear(); }

    // ranges
    public double getXAxisMin() { return minX[0]; }
    public double getXAxisMax() { return maxX[0]; }
    public double getXAxisMin(int scale) { return minX[scale]; }
    public double getXAxisMax(int scale) { return maxX[scale]; }
    public double getYAxisMin(int scale) { return minY[scale]; }
    public double getYAxisMax(int scale) { return maxY[scale]; }
    public void setXAxisMin(double v) { minX[0] = v; }
    public void setXAxisMax(double v) { maxX[0] = v; }
    public void setYAxisMin(double v) { minY[0] = v; }
    public void setYAxisMax(double v) { maxY[0] = v; }

    /** range = {minX, maxX, minY, maxY} for the given Y scale. */
    public void setRange(double[] range, int scale) {
        minX[scale] = range[0];
        maxX[scale] = range[1];
        minY[scale] = range[2];
        maxY[scale] = range[3];
    }

    public void setRange(double[] range) { setRange(range, 0); }

    /** The range a zoom reset goes back to (scale 0). */
    public void setInitialRange(double[] range) { initialRange = range.clone(); }
    public double[] getInitialRange() { return initialRange; }

    // pan and zoom
    public void setPanLimits(double[] limits) { panLimits = limits.clone(); }
    public double[] getPanLimits() { return panLimits; }
    public void setZoomLimits(double[] limits) { zoomLimits = limits.clone(); }
    public double[] getZoomLimits() { return zoomLimits; }
    public void setPanEnabled(boolean enabled) { panEnabled = enabled; }
    public boolean isPanEnabled() { return panEnabled; }
    public void setZoomEnabled(boolean enabled) { zoomEnabled = enabled; }
    public void setZoomEnabled(boolean x, boolean y) { zoomXEnabled = x; zoomYEnabled = y; }
    public boolean isZoomXEnabled() { return zoomEnabled && zoomXEnabled; }
    public boolean isZoomYEnabled() { return zoomEnabled && zoomYEnabled; }
    public void setZoomButtonsVisible(boolean visible) { zoomButtonsVisible = visible; }
    public boolean isZoomButtonsVisible() { return zoomButtonsVisible; }
    /** The smallest X span a zoom-in may reach. */
    public void setZoomInLimitX(double limit) { zoomInLimitX = limit; }
    public double getZoomInLimitX() { return zoomInLimitX; }
    /** The smallest Y span a zoom-in may reach. */
    public void setZoomInLimitY(double limit) { zoomInLimitY = limit; }
    public double getZoomInLimitY() { return zoomInLimitY; }

    // labels
    /** About how many numeric (or date) X labels to draw; 0 draws none. */
    public void setXLabels(int n) { xLabels = n; }
    public int getXLabels() { return xLabels; }
    public void setYLabels(int n) { yLabels = n; }
    public int getYLabels() { return yLabels; }
    public void setXLabelsAlign(Align align) { xLabelsAlign = align; }
    public Align getXLabelsAlign() { return xLabelsAlign; }
    public void setYLabelsAlign(Align align) { yLabelsAlign[0] = align; }
    public void setYLabelsAlign(Align align, int scale) { yLabelsAlign[scale] = align; }
    public Align getYLabelsAlign(int scale) { return yLabelsAlign[scale]; }
    /** Which side of the plot the Y axis of the given scale is on (LEFT or RIGHT). */
    public void setYAxisAlign(Align align, int scale) { yAxisAlign[scale] = align; }
    public Align getYAxisAlign(int scale) { return yAxisAlign[scale]; }
    public void setXLabelsColor(int color) { xLabelsColor = color; }
    public int getXLabelsColor() { return xLabelsColor; }
    public void setYLabelsColor(int scale, int color) { yLabelsColor[scale] = color; }
    public int getYLabelsColor(int scale) { return yLabelsColor[scale]; }
    /** Color of the axis titles and the legend texts. */
    public void setLabelsColor(int color) { labelsColor = color; }
    public int getLabelsColor() { return labelsColor; }
    public void setLabelsTextSize(float size) { labelsTextSize = size; }
    public float getLabelsTextSize() { return labelsTextSize; }
    public void setAxisTitleTextSize(float size) { axisTitleTextSize = size; }
    public float getAxisTitleTextSize() { return axisTitleTextSize; }
    /** No chart title is drawn (the app sets none), so there is nothing to size. */
    public void setChartTitleTextSize(float size) { }
    public void setLegendTextSize(float size) { legendTextSize = size; }
    public float getLegendTextSize() { return legendTextSize; }
    public void setShowLegend(boolean show) { showLegend = show; }
    public boolean isShowLegend() { return showLegend; }
    public void setXTitle(String title) { xTitle = title; }
    public String getXTitle() { return xTitle; }
    public void setYTitle(String title) { yTitle[0] = title; }
    public void setYTitle(String title, int scale) { yTitle[scale] = title; }
    public String getYTitle(int scale) { return yTitle[scale]; }

    /** A text drawn under the X axis at x, in place of or besides the numeric labels. */
    public synchronized void addXTextLabel(double x, String text) { xTextLabels.put(x, text); }
    public synchronized void clearXTextLabels() { xTextLabels.clear(); }
    public synchronized TreeMap<Double, String> getXTextLabels() { return new TreeMap<Double, String>(xTextLabels); }
    /** true: only the text labels are drawn on the X axis, no numeric ones. */
    public void setUseCustomXLabel(boolean use) { useCustomXLabel = use; }
    public boolean isUseCustomXLabel() { return useCustomXLabel; }
    /** A short mark under the axis at each X label. */
    public void setShowTickMarks(boolean show) { showTickMarks = show; }
    public boolean isShowTickMarks() { return showTickMarks; }
    /** SimpleDateFormat pattern of a time chart's X labels; overrides the one the chart was made with. */
    public void setXLabelDateFormat(String pattern) { xLabelDateFormat = pattern; }
    public String getXLabelDateFormat() { return xLabelDateFormat; }

    // axes, grid, colors, margins
    public void setAxesColor(int color) { axesColor = color; }
    public int getAxesColor() { return axesColor; }
    public void setShowAxes(boolean show) { showAxes = show; }
    public boolean isShowAxes() { return showAxes; }
    public void setShowGrid(boolean show) { showGridX = show; showGridY = show; }
    /** Vertical grid lines at the X labels. */
    public void setShowGridX(boolean show) { showGridX = show; }
    public boolean isShowGridX() { return showGridX; }
    /** Horizontal grid lines at the Y labels. */
    public void setShowGridY(boolean show) { showGridY = show; }
    public boolean isShowGridY() { return showGridY; }
    public void setGridColor(int color) { gridColor = color; }
    public int getGridColor() { return gridColor; }
    /** margins = {top, left, bottom, right} in pixels around the plot area. */
    public void setMargins(int[] m) { margins = m.clone(); }
    public int[] getMargins() { return margins; }
    public void setMarginsColor(int color) { marginsColor = color; }
    public int getMarginsColor() { return marginsColor; }
    public void setBackgroundColor(int color) { backgroundColor = color; }
    public int getBackgroundColor() { return backgroundColor; }
    public void setApplyBackgroundColor(boolean apply) { applyBackgroundColor = apply; }
    public boolean isApplyBackgroundColor() { return applyBackgroundColor; }

    // points and bars
    public void setPointSize(float size) { pointSize = size; }
    public float getPointSize() { return pointSize; }
    /** Gap between bar groups as a fraction of the bar group width. */
    public void setBarSpacing(double spacing) { barSpacing = spacing; }
    public double getBarSpacing() { return barSpacing; }
    /** Width of one bar in pixels; unset (negative), bars fill the x unit less the spacing. */
    public void setBarWidth(float width) { barWidth = width; }
    public float getBarWidth() { return barWidth; }

    // horizontal threshold lines (Y of scale 0)
    public void setShowBaseLine1(boolean show) { showBaseLine1 = show; }
    public boolean isShowBaseLine1() { return showBaseLine1; }
    public void setBaseLine1(float y) { baseLine1 = y; }
    public float getBaseLine1() { return baseLine1; }
    public void setShowBaseLine2(boolean show) { showBaseLine2 = show; }
    public boolean isShowBaseLine2() { return showBaseLine2; }
    public void setBaseLine2(float y) { baseLine2 = y; }
    public float getBaseLine2() { return baseLine2; }
}
