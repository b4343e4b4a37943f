package com.teldatix.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch: a rounded track (app colour when checked, grey when not) with a white thumb
 * at its right or left end. It is a CompoundButton, so checking it (by a click or setChecked)
 * reports to its OnCheckedChangeListener, as HCheckPreference expects under
 * android.R.id.checkbox. Clickable unless android:clickable="false" says otherwise.
 */
public class SwitchButton extends CompoundButton {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mTrack = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(attrs == null
                || attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "clickable", true));
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (48 * density));
        setMinimumHeight((int) (28 * density));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        mTrack.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getPaddingTop() + h);
        float r = h / 2;
        mPaint.setColor(!isEnabled() ? 0xFFEEEEEE : isChecked() ? 0xFF18C0BC : 0xFFCCCCCC);
        canvas.drawRoundRect(mTrack, r, r, mPaint);
        mPaint.setColor(0xFFFFFFFF);
        float cx = isChecked() ? mTrack.right - r : mTrack.left + r;
        canvas.drawCircle(cx, mTrack.centerY(), r - 2 * getResources().getDisplayMetrics().density, mPaint);
    }
}
