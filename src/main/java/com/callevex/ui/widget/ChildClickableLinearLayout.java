/*
 * Lets a LinearLayout take child touches for itself: while childClickable is false,
 * onInterceptTouchEvent claims every touch event so the layout's own touch handling runs instead
 * of the children's, and setChildClickable flips that at any time.
 */
package com.callevex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 子控件内容可点击的线性布局
 */
public class ChildClickableLinearLayout extends LinearLayout {

    // 子控件内容可点击
    private boolean childClickable = true;

    public ChildClickableLinearLayout(Context context) {
        super(context);
    }

    public ChildClickableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChildClickableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChildClickableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returning true stops the event from reaching any child, so with the default true flag
     * children get touches as usual.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 父控件拦截掉事件（不传递给子控件）时，父控件会调用自己的onTouch进行处理
        return !childClickable;
    }

    /**
     * 设置子控件内容是否可点击
     */
    public void setChildClickable(boolean childClickable) {
        // Checked on each touch event, so a change applies from the next event without re-layout.
        this.childClickable = childClickable;
    }
}
