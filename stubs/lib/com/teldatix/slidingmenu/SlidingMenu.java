package com.teldatix.slidingmenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library (kept by the app under this package name): a behind view
 * (the menu) under an above view (the content). toggle() slides the above view aside so that the
 * menu shows, leaving behindOffset pixels of the content visible, and slides it back. A shadow is
 * drawn at the content's edge and the menu is darkened by fadeDegree while it is partly covered.
 * Mode 0 puts the menu on the left, 1 on the right. Touch mode above 0 opens the menu with a swipe
 * from the content's edge, 1 with a swipe anywhere, 2 not at all; a tap on the content while the
 * menu shows closes it.
 */
public class SlidingMenu extends FrameLayout {
    private final FrameLayout behind;
    private final FrameLayout above;
    private final int touchSlop;
    private int mode;
    private int behindOffset;
    private int shadowWidth;
    private Drawable shadow;
    private float fadeDegree;
    private int touchModeAbove;
    private boolean open;
    private float downX;
    private boolean tracking;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        behind.setVisibility(INVISIBLE);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The content, shown above the menu. */
    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view);
    }

    /** The menu, shown when the content slides aside. */
    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view);
    }

    public FrameLayout getAboveContainer() {
        return above;
    }

    public FrameLayout getBehindContainer() {
        return behind;
    }

    public void setMode(int mode) {
        this.mode = mode;
        updateBehindLayout();
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        updateBehindLayout();
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        shadow = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    /** Shows the menu if the content is shown, else the content. */
    public void toggle() {
        open = !open;
        if (open) {
            behind.setVisibility(VISIBLE);
        }
        float target = open ? (mode == 1 ? -1 : 1) * (getWidth() - behindOffset) : 0;
        above.animate().translationX(target).setDuration(250).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (!open) {
                    behind.setVisibility(INVISIBLE);
                }
                invalidate();
            }
        }).setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidate();
            }
        }).start();
    }

    private void updateBehindLayout() {
        LayoutParams params = (LayoutParams) behind.getLayoutParams();
        params.leftMargin = mode == 1 ? behindOffset : 0;
        params.rightMargin = mode == 1 ? 0 : behindOffset;
        behind.setLayoutParams(params);
    }

    private boolean onAbove(float x) {
        float left = above.getLeft() + above.getTranslationX();
        return x >= left && x <= left + above.getWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = event.getX();
            if (open) {
                return onAbove(downX);
            }
            int edge = shadowWidth > 0 ? Math.max(shadowWidth, touchSlop * 3) : touchSlop * 3;
            boolean inMargin = mode == 1 ? downX > getWidth() - edge : downX < edge;
            tracking = touchModeAbove == 1 || (touchModeAbove == 0 && inMargin);
            return false;
        case MotionEvent.ACTION_MOVE:
            float inward = mode == 1 ? downX - event.getX() : event.getX() - downX;
            if (tracking && !open && inward > touchSlop) {
                tracking = false;
                toggle();
                return true;
            }
            return false;
        default:
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && open && onAbove(event.getX())
                && Math.abs(event.getX() - downX) < touchSlop) {
            toggle();
        }
        return true;
    }

    private float openFraction() {
        int range = getWidth() - behindOffset;
        return range <= 0 ? 0 : Math.min(1, Math.abs(above.getTranslationX()) / range);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (child == behind && behind.getVisibility() == VISIBLE && fadeDegree > 0) {
            int alpha = (int) (255 * fadeDegree * (1 - openFraction()));
            canvas.drawColor(Color.argb(alpha, 0, 0, 0));
        }
        return result;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (shadow != null && shadowWidth > 0 && behind.getVisibility() == VISIBLE) {
            int left = (int) (above.getLeft() + above.getTranslationX());
            int right = left + above.getWidth();
            if (mode == 1) {
                shadow.setBounds(right, 0, right + shadowWidth, getHeight());
            } else {
                shadow.setBounds(left - shadowWidth, 0, left, getHeight());
            }
            shadow.draw(canvas);
        }
    }
}
