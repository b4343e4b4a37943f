/*
 * Each draw computes a range per Y scale, maps values into the plot area with toX and toY, and
 * draws in this order: background, grid, clipped series, base lines, axes and labels, then the
 * legend. GraphicalView reads these ranges and the plot area back for panning and zooming.
 * AChartEngine splits this work among LineChart, BarChart, TimeChart and CombinedXYChart
 * subclasses of an abstract XYChart.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.RectF;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for AChartEngine's XY charts (time chart, bar chart, combined chart): one plain drawer
 * of the app's dataset with the app's renderer settings. It draws the margins and background,
 * grid, axes with their labels and titles, the base lines, each series as a line with point
 * markers (and fills above it) or as bars, the value texts and the legend. Points are drawn where
 * their values fall in the current range; a y of Double.MAX_VALUE is a missing point. A time
 * chart labels X with the renderer's date format, or else the one it was made with.
 */
public class XYChart {
    private static final double MISSING = Double.MAX_VALUE;

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final String dateFormat;
    private final BarChart.Type barType;
    private final CombinedXYChart.XYCombinedChartDef[] types;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF plot = new RectF();
    private double[][] ranges = new double[0][];

    /**
     * dateFormat set: a time chart of lines; barType set: a bar chart; types set: a combined chart
     * drawing each series by the type that names its index (a series named by none is a line).
     */
    public XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String dateFormat,
            BarChart.Type barType, CombinedXYChart.XYCombinedChartDef[] types) {
        this.dataset = dataset;
        this.renderer = renderer;
        this.dateFormat = dateFormat;
        this.barType = barType;
        this.types = types;
    }

    public XYMultipleSeriesRenderer getRenderer() {
        return renderer;
    }

    /** The plot area of the last draw, in view pixels. */
    public RectF getPlotArea() {
        return plot;
    }

    /** {minX, maxX, minY, maxY} of a Y scale as last drawn, or null before the first draw. */
    public double[] getRange(int scale) {
        return scale < ranges.length ? ranges[scale].clone() : null;
    }

    private boolean isBar(int index) {
        if (types != null) {
            for (CombinedXYChart.XYCombinedChartDef def : types) {
                if (def.containsSeries(index)) {
                    return "Bar".equals(def.getType());
                }
            }
            return false;
        }
        return barType != null;
    }

    public void draw(Canvas canvas, int width, int height) {
        XYMultipleSeriesRenderer r = renderer;
        int[] m = r.getMargins();
        List<Integer> legend = legendItems();
        float legendHeight = legend.isEmpty() ? 0 : r.getLegendTextSize() + 10;
        plot.set(m[1], m[0], width - m[3], height - m[2] - legendHeight);
        if (r.getMarginsColor() != 0) {
            canvas.drawColor(r.getMarginsColor());
            if (r.isApplyBackgroundColor()) {
                fill(canvas, r.getBackgroundColor(), plot);
            }
        } else if (r.isApplyBackgroundColor()) {
            canvas.drawColor(r.getBackgroundColor());
        }
        if (plot.width() <= 0 || plot.height() <= 0) {
            return;
        }
        computeRanges();
        drawYAxes(canvas, width, false);
        drawXAxis(canvas, height - legendHeight, false);

        canvas.save();
        canvas.clipRect(plot);
        int count = Math.min(dataset.getSeriesCount(), r.getSeriesRendererCount());
        int barCount = 0;
        for (int i = 0; i < count; i++) {
            if (isBar(i)) {
                barCount++;
            }
        }
        int barIndex = 0;
        for (int i = 0; i < count; i++) {
            XYSeries series = dataset.getSeriesAt(i);
            double[] rg = ranges[Math.min(series.getScaleNumber(), ranges.length - 1)];
            if (isBar(i)) {
                drawBars(canvas, series, r.getSeriesRendererAt(i), rg, barIndex++, barCount);
            } else {
                drawLine(canvas, series, r.getSeriesRendererAt(i), rg);
            }
        }
        canvas.restore();
        if (r.isShowBaseLine1()) {
            drawBaseLine(canvas, r.getBaseLine1());
        }
        if (r.isShowBaseLine2()) {
            drawBaseLine(canvas, r.getBaseLine2());
        }
        drawYAxes(canvas, width, true);
        drawXAxis(canvas, height - legendHeight, true);

        float x = plot.left;
        float size = r.getLegendTextSize();
        float baseline = height - 5;
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(size);
        paint.setTextAlign(Align.LEFT);
        for (int i : legend) {
            paint.setColor(r.getSeriesRendererAt(i).getColor());
            // Every legend item is a filled square in the series colour, for bars and lines alike;
            // AChartEngine's line charts draw a short line with the point marker instead.
            canvas.drawRect(x, baseline - size * 0.7f, x + size * 0.7f, baseline, paint);
            x += size * 0.7f + 4;
            String title = dataset.getSeriesAt(i).getTitle();
            paint.setColor(r.getLabelsColor());
            canvas.drawText(title, x, baseline, paint);
            x += paint.measureText(title) + 16;
        }
    }

    private List<Integer> legendItems() {
        List<Integer> items = new ArrayList<Integer>();
        if (!renderer.isShowLegend()) {
            return items;
        }
        int count = Math.min(dataset.getSeriesCount(), renderer.getSeriesRendererCount());
        for (int i = 0; i < count; i++) {
            String title = dataset.getSeriesAt(i).getTitle();
            if (renderer.getSeriesRendererAt(i).isShowLegendItem() && title != null && title.length() > 0) {
                items.add(i);
            }
        }
        return items;
    }

    /** The renderer's range per scale; a value it leaves unset comes from the data of that scale. */
    private void computeRanges() {
        int scales = renderer.getScaleNumber();
        ranges = new double[scales][];
        for (int s = 0; s < scales; s++) {
            double[] d = { renderer.getXAxisMin(s), renderer.getXAxisMax(s), renderer.getYAxisMin(s),
                    renderer.getYAxisMax(s) };
            if (s > 0) {
                for (int k = 0; k < 2; k++) {
                    if (Double.isNaN(d[k])) {
                        d[k] = ranges[0][k];
                    }
                }
            }
            double[] data = dataBounds(s);
            for (int k = 0; k < 4; k++) {
                if (Double.isNaN(d[k])) {
                    d[k] = Double.isNaN(data[k]) ? k % 2 : data[k];
                }
            }
            if (d[1] <= d[0]) {
                d[1] = d[0] + 1;
            }
            if (d[3] <= d[2]) {
                d[3] = d[2] + 1;
            }
            ranges[s] = d;
        }
    }

    private double[] dataBounds(int scale) {
        double[] b = { Double.NaN, Double.NaN, Double.NaN, Double.NaN };
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            XYSeries series = dataset.getSeriesAt(i);
            if (series.getScaleNumber() != scale) {
                continue;
            }
            for (int j = 0; j < series.getItemCount(); j++) {
                double x = series.getX(j);
                double y = series.getY(j);
                if (y == MISSING) {
                    continue;
                }
                b[0] = Double.isNaN(b[0]) ? x : Math.min(b[0], x);
                b[1] = Double.isNaN(b[1]) ? x : Math.max(b[1], x);
                b[2] = Double.isNaN(b[2]) ? y : Math.min(b[2], y);
                b[3] = Double.isNaN(b[3]) ? y : Math.max(b[3], y);
            }
        }
        return b;
    }

    private float toX(double x, double[] rg) {
        return (float) (plot.left + (x - rg[0]) * plot.width() / (rg[1] - rg[0]));
    }

    private float toY(double y, double[] rg) {
        return (float) (plot.bottom - (y - rg[2]) * plot.height() / (rg[3] - rg[2]));
    }

    /** labels false: the grid lines (under the series); true: labels, axis lines and titles. */
    private void drawYAxes(Canvas canvas, int width, boolean labels) {
        XYMultipleSeriesRenderer r = renderer;
        for (int s = 0; s < ranges.length; s++) {
            double[] rg = ranges[s];
            boolean right = r.getYAxisAlign(s) == Align.RIGHT;
            float axis = right ? plot.right : plot.left;
            Align align = r.getYLabelsAlign(s);
            float tx = align == Align.LEFT ? axis + 4 : align == Align.RIGHT ? axis - 4 : axis;
            paint.setTextSize(r.getLabelsTextSize());
            paint.setTextAlign(align);
            for (double v : ticks(rg[2], rg[3], r.getYLabels())) {
                float y = toY(v, rg);
                if (!labels) {
                    if (s == 0 && r.isShowGridY()) {
                        line(canvas, r.getGridColor(), plot.left, y, plot.right, y);
                    }
                    continue;
                }
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(r.getYLabelsColor(s));
                canvas.drawText(format(v), tx, y + r.getLabelsTextSize() / 3, paint);
            }
            if (!labels) {
                continue;
            }
            if (r.isShowAxes()) {
                line(canvas, r.getAxesColor(), axis, plot.top, axis, plot.bottom);
            }
            String title = r.getYTitle(s);
            if (title != null && title.length() > 0) {
                float size = r.getAxisTitleTextSize();
                float x = right ? width - 2 : size + 2;
                float cy = plot.centerY();
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(size);
                paint.setTextAlign(Align.CENTER);
                paint.setColor(r.getLabelsColor());
                canvas.save();
                canvas.rotate(-90, x, cy);
                canvas.drawText(title, x, cy, paint);
                canvas.restore();
            }
        }
    }

    /** labels false: the grid lines (under the series); true: labels, tick marks, axis line and title. */
    private void drawXAxis(Canvas canvas, float bottomEdge, boolean labels) {
        XYMultipleSeriesRenderer r = renderer;
        double[] rg = ranges[0];
        float labelY = plot.bottom + r.getLabelsTextSize() + 4;
        List<Float> marks = new ArrayList<Float>();
        paint.setTextSize(r.getLabelsTextSize());
        paint.setTextAlign(r.getXLabelsAlign());
        paint.setColor(r.getXLabelsColor());
        paint.setStyle(Paint.Style.FILL);
        int n = r.getXLabels();
        if (!r.isUseCustomXLabel() && n > 0) {
            if (dateFormat != null) {
                String pattern = r.getXLabelDateFormat() != null ? r.getXLabelDateFormat() : dateFormat;
                SimpleDateFormat f = new SimpleDateFormat(pattern);
                for (int i = 0; i <= n; i++) {
                    double v = rg[0] + i * (rg[1] - rg[0]) / n;
                    marks.add(label(canvas, labels, f.format(new Date((long) v)), toX(v, rg), labelY));
                }
            } else {
                for (double v : ticks(rg[0], rg[1], n)) {
                    marks.add(label(canvas, labels, format(v), toX(v, rg), labelY));
                }
            }
        }
        for (Map.Entry<Double, String> e : r.getXTextLabels().entrySet()) {
            double v = e.getKey();
            if (v >= rg[0] && v <= rg[1]) {
                marks.add(label(canvas, labels, e.getValue(), toX(v, rg), labelY));
            }
        }
        for (float x : marks) {
            if (!labels && r.isShowGridX()) {
                line(canvas, r.getGridColor(), x, plot.top, x, plot.bottom);
            }
            if (labels && r.isShowTickMarks()) {
                line(canvas, r.getAxesColor(), x, plot.bottom, x, plot.bottom + 4);
            }
        }
        if (!labels) {
            return;
        }
        if (r.isShowAxes()) {
            line(canvas, r.getAxesColor(), plot.left, plot.bottom, plot.right, plot.bottom);
        }
        String title = r.getXTitle();
        if (title != null && title.length() > 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(r.getAxisTitleTextSize());
            paint.setTextAlign(Align.CENTER);
            paint.setColor(r.getLabelsColor());
            canvas.drawText(title, plot.centerX(), bottomEdge - 4, paint);
        }
    }

    /** Draws a label (one text line per '\n') with the paint as set, if draw; returns x. */
    private float label(Canvas canvas, boolean draw, String text, float x, float y) {
        if (!draw) {
            return x;
        }
        String[] lines = text.split("\n");
        for (int k = 0; k < lines.length; k++) {
            canvas.drawText(lines[k], x, y + k * (paint.getTextSize() + 2), paint);
        }
        return x;
    }

    private void drawBaseLine(Canvas canvas, float value) {
        float y = toY(value, ranges[0]);
        if (y < plot.top || y > plot.bottom) {
            return;
        }
        paint.setPathEffect(new DashPathEffect(new float[] { 10, 6 }, 0));
        paint.setStrokeWidth(2);
        line(canvas, 0xFFFF4040, plot.left, y, plot.right, y);
        paint.setPathEffect(null);
        paint.setStrokeWidth(0);
    }

    private void drawBars(Canvas canvas, XYSeries series, XYSeriesRenderer sr, double[] rg, int index, int count) {
        boolean stacked = types == null && barType == BarChart.Type.STACKED;
        float unit = (float) (plot.width() / (rg[1] - rg[0]));
        float group = renderer.getBarWidth() > 0 ? renderer.getBarWidth() * (stacked ? 1 : count)
                : (float) (unit / (1 + renderer.getBarSpacing()));
        float w = stacked ? group : group / count;
        float offset = stacked ? 0 : (index - (count - 1) / 2f) * w;
        float y0 = toY(Math.max(rg[2], Math.min(0, rg[3])), rg);
        for (int j = 0; j < series.getItemCount(); j++) {
            double y = series.getY(j);
            if (y == MISSING) {
                continue;
            }
            float cx = toX(series.getX(j), rg) + offset;
            float top = toY(y, rg);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(sr.getColor());
            canvas.drawRect(cx - w / 2, Math.min(top, y0), cx + w / 2, Math.max(top, y0), paint);
            if (sr.isDisplayChartValues()) {
                drawValue(canvas, sr, y, cx, Math.min(top, y0));
            }
        }
    }

    private void drawLine(Canvas canvas, XYSeries series, XYSeriesRenderer sr, double[] rg) {
        List<List<float[]>> runs = new ArrayList<List<float[]>>();
        List<float[]> run = null;
        for (int j = 0; j < series.getItemCount(); j++) {
            double y = series.getY(j);
            if (y == MISSING) {
                run = null;
                continue;
            }
            if (run == null) {
                run = new ArrayList<float[]>();
                runs.add(run);
            }
            run.add(new float[] { toX(series.getX(j), rg), toY(y, rg), (float) y });
        }
        for (List<float[]> points : runs) {
            Path path = new Path();
            for (int k = 0; k < points.size(); k++) {
                if (k == 0) {
                    path.moveTo(points.get(k)[0], points.get(k)[1]);
                } else {
                    path.lineTo(points.get(k)[0], points.get(k)[1]);
                }
            }
            // Every fill covers the area between the line and the top of the plot, whatever kind
            // the fill is; in AChartEngine a FillOutsideLine's type chooses the area, for example
            // below the line.
            for (XYSeriesRenderer.FillOutsideLine fill : sr.getFillOutsideLines()) {
                Path area = new Path(path);
                area.lineTo(points.get(points.size() - 1)[0], plot.top);
                area.lineTo(points.get(0)[0], plot.top);
                area.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(fill.getColor());
                canvas.drawPath(area, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(sr.getLineWidth());
            paint.setColor(sr.getColor());
            canvas.drawPath(path, paint);
            float half = Math.max(renderer.getPointSize(), sr.getPointStrokeWidth() / 2);
            for (float[] p : points) {
                if (sr.getPointStyle() != null) {
                    paint.setStyle(sr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
                    paint.setColor(sr.getColor());
                    if (sr.getPointStyle() == PointStyle.CIRCLE) {
                        canvas.drawCircle(p[0], p[1], half, paint);
                    } else {
                        canvas.drawRect(p[0] - half, p[1] - half, p[0] + half, p[1] + half, paint);
                    }
                }
                if (sr.isDisplayChartValues()) {
                    drawValue(canvas, sr, p[2], p[0], p[1]);
                }
            }
            paint.setStrokeWidth(0);
        }
    }

    private void drawValue(Canvas canvas, XYSeriesRenderer sr, double value, float x, float top) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(sr.getColor());
        paint.setTextSize(sr.getChartValuesTextSize());
        paint.setTextAlign(sr.getChartValuesTextAlign());
        canvas.drawText(format(value), x, top - sr.getChartValuesSpacing(), paint);
    }

    private void line(Canvas canvas, int color, float x1, float y1, float x2, float y2) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        canvas.drawLine(x1, y1, x2, y2, paint);
    }

    private void fill(Canvas canvas, int color, RectF rect) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawRect(rect, paint);
    }

    /**
     * Every axis label and chart value uses this fixed pattern, with at most two decimals;
     * AChartEngine's renderers carry number formats that set how labels and values print.
     */
    private static String format(double v) {
        return new DecimalFormat("0.##").format(v);
    }

    /** About count round-numbered values (steps of 1, 2 or 5 times a power of ten) in [min, max]. */
    private static List<Double> ticks(double min, double max, int count) {
        List<Double> out = new ArrayList<Double>();
        if (count <= 0 || !(max > min)) {
            return out;
        }
        double raw = (max - min) / count;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double n = raw / magnitude;
        double step = (n <= 1 ? 1 : n <= 2 ? 2 : n <= 5 ? 5 : 10) * magnitude;
        long first = (long) Math.ceil(min / step);
        for (long i = first; i * step <= max + step * 1e-6 && out.size() <= 2 * count + 1; i++) {
            out.add(i * step);
        }
        return out;
    }
}
