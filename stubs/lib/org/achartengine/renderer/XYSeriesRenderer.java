/*
 * Holds how one chart series is drawn as plain fields that the chart view reads, plus a list of
 * fill areas added in order.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint.Align;

import org.achartengine.chart.PointStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AChartEngine's XYSeriesRenderer: how one series is drawn (color, line width, point
 * markers, value texts, legend entry, fills above the line).
 */
public class XYSeriesRenderer {
    private int color = Color.BLUE;
    private PointStyle pointStyle;
    private float pointStrokeWidth = 1;
    private boolean fillPoints;
    private float lineWidth = 1;
    private boolean displayChartValues;
    private float chartValuesTextSize = 10;
    private Align chartValuesTextAlign = Align.CENTER;
    private float chartValuesSpacing = 5;
    private boolean showLegendItem = true;
    private final List<FillOutsideLine> fillOutsideLines = new ArrayList<FillOutsideLine>();

    /** A filled area between the series line and a bound of the plot, drawn under the line. */
    public static class FillOutsideLine {
        /** BOUNDS_ABOVE: from the line up to the top of the plot, between the first and last point. */
        public enum Type {
            /**
             * This stub defines only BOUNDS_ABOVE, while AChartEngine's FillOutsideLine.Type also
             * offers other kinds, such as BOUNDS_ALL, BOUNDS_BELOW, BELOW and ABOVE.
             */
            BOUNDS_ABOVE
        }

        private final Type type;
        private int color = Color.argb(125, 0, 0, 200);

        public FillOutsideLine(Type type) {
            this.type = type;
        }

        public Type getType() {
            return type;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }
    }

    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public PointStyle getPointStyle() { return pointStyle; }
    public void setPointStyle(PointStyle style) { this.pointStyle = style; }
    public float getPointStrokeWidth() { return pointStrokeWidth; }
    public void setPointStrokeWidth(float width) { this.pointStrokeWidth = width; }
    public boolean isFillPoints() { return fillPoints; }
    public void setFillPoints(boolean fill) { this.fillPoints = fill; }
    public float getLineWidth() { return lineWidth; }
    public void setLineWidth(float width) { this.lineWidth = width; }
    public boolean isDisplayChartValues() { return displayChartValues; }
    public void setDisplayChartValues(boolean display) { this.displayChartValues = display; }
    public float getChartValuesTextSize() { return chartValuesTextSize; }
    public void setChartValuesTextSize(float size) { this.chartValuesTextSize = size; }
    public Align getChartValuesTextAlign() { return chartValuesTextAlign; }
    public void setChartValuesTextAlign(Align align) { this.chartValuesTextAlign = align; }
    public float getChartValuesSpacing() { return chartValuesSpacing; }
    public void setChartValuesSpacing(float spacing) { this.chartValuesSpacing = spacing; }
    public boolean isShowLegendItem() { return showLegendItem; }
    public void setShowLegendItem(boolean show) { this.showLegendItem = show; }

    public void addFillOutsideLine(FillOutsideLine fill) {
        fillOutsideLines.add(fill);
    }

    public List<FillOutsideLine> getFillOutsideLines() {
        return fillOutsideLines;
    }
}
