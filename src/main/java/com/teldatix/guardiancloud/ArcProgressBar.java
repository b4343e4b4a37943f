/*
 * Draws a gauge-style progress ring: setMax and setProgress store a value and ask for a redraw,
 * and onDraw paints the grey 270-degree track first and then the coloured share of it on top.
 */
package com.teldatix.guardiancloud;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A 270-degree arc, open at the bottom: a grey track and, over it, the part progress/max in the
 * app colour. Progress above max fills the whole arc (CircleProgressBarItem starts at 1200 of
 * 1000).
 */
public class ArcProgressBar extends View {
    /**
     * Angles run clockwise from 3 o'clock, so the arc starts at lower left and, after 270 degrees,
     * ends at lower right, leaving the bottom quarter open.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mMax = 100;
    private int mProgress = 0;

    public ArcProgressBar(Context context) {
        this(context, null);
    }

    public ArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(8 * context.getResources().getDisplayMetrics().density);
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting the oval by half the stroke width keeps the thick line inside the padded area
        // instead of being cut off at the view's edges.
        float half = mPaint.getStrokeWidth() / 2;
        mOval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        mPaint.setColor(0xFFE0E0E0);
        canvas.drawArc(mOval, START_ANGLE, SWEEP_ANGLE, false, mPaint);
        if (mMax > 0 && mProgress > 0) {
            // The clamp stops overshoot running past the track: 1200 of 1000 gives 1.2, which is
            // drawn as the full 270 degrees, while 500 of 1000 sweeps 135.
            float ratio = Math.min(1f, (float) mProgress / mMax);
            mPaint.setColor(0xFF18C0BC);
            canvas.drawArc(mOval, START_ANGLE, SWEEP_ANGLE * ratio, false, mPaint);
        }
    }
}
