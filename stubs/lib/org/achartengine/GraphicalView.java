/*
 * Keeps no range of its own: each pan or zoom reads the ranges the chart computed on its last
 * draw, writes new ones into the renderer and invalidates, so the next draw shows them. Touches
 * before the first draw change nothing, because the chart has no range yet. Touch handling is done
 * here directly, whereas AChartEngine passes touches to its separate Pan and Zoom tool classes.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import org.achartengine.chart.XYChart;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.tools.PanListener;
import org.achartengine.tools.ZoomEvent;
import org.achartengine.tools.ZoomListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AChartEngine's GraphicalView: the Android view that shows a chart. It draws the
 * chart at its size, pans the renderer's ranges with one finger (within the pan limits), zooms
 * them with two fingers or the zoom buttons (within the zoom limits and zoom-in limits), and tells
 * the pan and zoom listeners. toBitmap() draws the view into a bitmap.
 */
public class GraphicalView extends View {
    /**
     * A fixed factor for each button tap; AChartEngine takes this factor from the renderer's zoom
     * rate instead.
     */
    private static final float ZOOM_STEP = 1.5f;

    private final XYChart chart;
    private final XYMultipleSeriesRenderer renderer;
    private final List<PanListener> panListeners = new ArrayList<PanListener>();
    private final List<ZoomListener> buttonZoomListeners = new ArrayList<ZoomListener>();
    private final List<ZoomListener> pinchZoomListeners = new ArrayList<ZoomListener>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF zoomInButton = new RectF(), zoomOutButton = new RectF(), zoomResetButton = new RectF();
    private float downX, downY, lastX, lastY, lastDistance;
    private boolean moved;

    public GraphicalView(Context context, XYChart chart) {
        super(context);
        this.chart = chart;
        this.renderer = chart.getRenderer();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        chart.draw(canvas, getWidth(), getHeight());
        if (zoomButtonsShown()) {
            drawZoomButtons(canvas);
        }
    }

    /** Redraws the chart from the dataset and renderer as they are now (from any thread). */
    public void repaint() {
        postInvalidate();
    }

    /** The chart as now shown, or null while the view has no size. */
    public Bitmap toBitmap() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    public void addPanListener(PanListener listener) {
        panListeners.add(listener);
    }

    /** The listener hears zooms from the zoom buttons (and their reset) and/or from pinching. */
    public void addZoomListener(ZoomListener listener, boolean onButtons, boolean onPinch) {
        if (onButtons) {
            buttonZoomListeners.add(listener);
        }
        if (onPinch) {
            pinchZoomListeners.add(listener);
        }
    }

    private boolean zoomEnabled() {
        return renderer.isZoomXEnabled() || renderer.isZoomYEnabled();
    }

    private boolean zoomButtonsShown() {
        return renderer.isZoomButtonsVisible() && zoomEnabled();
    }

    /**
     * The buttons are grey rounded boxes with text labels, laid out right to left from the plot's
     * bottom-right corner; AChartEngine draws bundled images there instead. The button rectangles
     * are only set here, so taps can hit them only after a draw.
     */
    private void drawZoomButtons(Canvas canvas) {
        RectF plot = chart.getPlotArea();
        float size = 32 * getResources().getDisplayMetrics().density;
        float top = plot.bottom - size - 4;
        zoomResetButton.set(plot.right - size - 4, top, plot.right - 4, top + size);
        zoomOutButton.set(zoomResetButton.left - size - 4, top, zoomResetButton.left - 4, top + size);
        zoomInButton.set(zoomOutButton.left - size - 4, top, zoomOutButton.left - 4, top + size);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size / 2);
        String[] texts = { "+", "-", "1:1" };
        RectF[] buttons = { zoomInButton, zoomOutButton, zoomResetButton };
        for (int i = 0; i < buttons.length; i++) {
            paint.setColor(0x80C0C0C0);
            canvas.drawRoundRect(buttons[i], size / 5, size / 5, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText(texts[i], buttons[i].centerX(), buttons[i].centerY() + size / 6, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean pan = renderer.isPanEnabled();
        boolean zoom = zoomEnabled();
        if (!pan && !zoom) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = lastX = event.getX();
            downY = lastY = event.getY();
            moved = false;
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            lastDistance = distance(event);
            break;
        case MotionEvent.ACTION_MOVE:
            if (event.getPointerCount() >= 2) {
                float d = distance(event);
                if (zoom && lastDistance > 0 && d > 0) {
                    zoom(d / lastDistance, pinchZoomListeners);
                }
                lastDistance = d;
                moved = true;
            } else {
                float slop = 8 * getResources().getDisplayMetrics().density;
                if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) {
                    moved = true;
                }
                if (pan && moved) {
                    pan(event.getX() - lastX, event.getY() - lastY);
                }
                lastX = event.getX();
                lastY = event.getY();
            }
            break;
        case MotionEvent.ACTION_POINTER_UP:
            int remaining = event.getActionIndex() == 0 ? 1 : 0;
            lastX = event.getX(remaining);
            lastY = event.getY(remaining);
            lastDistance = 0;
            break;
        case MotionEvent.ACTION_UP:
            if (!moved && zoomButtonsShown()) {
                if (zoomInButton.contains(event.getX(), event.getY())) {
                    zoom(ZOOM_STEP, buttonZoomListeners);
                } else if (zoomOutButton.contains(event.getX(), event.getY())) {
                    zoom(1 / ZOOM_STEP, buttonZoomListeners);
                } else if (zoomResetButton.contains(event.getX(), event.getY())) {
                    resetZoom();
                }
            }
            lastDistance = 0;
            break;
        default:
            break;
        }
        return true;
    }

    private static float distance(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return 0;
        }
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /** Moves every scale's range by the finger's move, as far as the pan limits (scale 0) allow. */
    private void pan(float dx, float dy) {
        double[] rg = chart.getRange(0);
        RectF plot = chart.getPlotArea();
        if (rg == null || plot.width() <= 0 || plot.height() <= 0) {
            return;
        }
        double fx = -dx / plot.width();
        double fy = dy / plot.height();
        double[] limits = renderer.getPanLimits();
        if (limits != null) {
            fx = limitShift(rg[0], rg[1], fx * (rg[1] - rg[0]), limits[0], limits[1]) / (rg[1] - rg[0]);
            fy = limitShift(rg[2], rg[3], fy * (rg[3] - rg[2]), limits[2], limits[3]) / (rg[3] - rg[2]);
        }
        for (int s = 0; s < renderer.getScaleNumber(); s++) {
            double[] r = chart.getRange(s);
            double sx = fx * (r[1] - r[0]);
            double sy = fy * (r[3] - r[2]);
            renderer.setRange(new double[] { r[0] + sx, r[1] + sx, r[2] + sy, r[3] + sy }, s);
        }
        invalidate();
        for (PanListener l : panListeners) {
            l.panApplied();
        }
    }

    /** The shift, cut so that it moves no bound past [lo, hi] (a bound already past may stay). */
    private static double limitShift(double min, double max, double shift, double lo, double hi) {
        if (shift < 0 && min + shift < lo) {
            shift = Math.min(0, lo - min);
        }
        if (shift > 0 && max + shift > hi) {
            shift = Math.max(0, hi - max);
        }
        return shift;
    }

    /** factor > 1 zooms in around the middle of the shown range, factor < 1 zooms out. */
    private void zoom(float factor, List<ZoomListener> listeners) {
        if (factor == 1) {
            return;
        }
        double[] limits = renderer.getZoomLimits();
        for (int s = 0; s < renderer.getScaleNumber(); s++) {
            double[] r = chart.getRange(s);
            if (r == null) {
                return;
            }
            double[] x = { r[0], r[1] };
            double[] y = { r[2], r[3] };
            if (renderer.isZoomXEnabled()) {
                x = zoomAxis(r[0], r[1], factor, renderer.getZoomInLimitX(), limits, 0);
            }
            if (renderer.isZoomYEnabled()) {
                y = zoomAxis(r[2], r[3], factor, s == 0 ? renderer.getZoomInLimitY() : 0, s == 0 ? limits : null, 2);
            }
            renderer.setRange(new double[] { x[0], x[1], y[0], y[1] }, s);
        }
        invalidate();
        ZoomEvent event = new ZoomEvent(factor > 1, factor);
        for (ZoomListener l : listeners) {
            l.zoomApplied(event);
        }
    }

    private static double[] zoomAxis(double min, double max, double factor, double inLimit, double[] limits, int k) {
        double span = max - min;
        double center = (min + max) / 2;
        double newSpan = span / factor;
        if (factor > 1 && inLimit > 0 && newSpan < inLimit) {
            newSpan = Math.min(span, inLimit);
        }
        double lo = -Double.MAX_VALUE;
        double hi = Double.MAX_VALUE;
        if (limits != null && factor < 1) {
            lo = limits[k];
            hi = limits[k + 1];
            newSpan = Math.min(newSpan, Math.max(span, hi - lo));
        }
        double newMin = center - newSpan / 2;
        double newMax = center + newSpan / 2;
        if (newMin < lo && min >= lo) {
            newMax += lo - newMin;
            newMin = lo;
        }
        if (newMax > hi && max <= hi) {
            newMin -= newMax - hi;
            newMax = hi;
        }
        return new double[] { newMin, newMax };
    }

    /** Back to the renderer's initial range, then the button zoom listeners hear zoomReset(). */
    private void resetZoom() {
        double[] initial = renderer.getInitialRange();
        if (initial != null) {
            renderer.setRange(initial, 0);
        }
        invalidate();
        for (ZoomListener l : buttonZoomListeners) {
            l.zoomReset();
        }
    }
}
