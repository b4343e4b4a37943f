/*
 * ViewPager whose swiping can be turned off and which grabs a gesture only when it starts at a
 * screen edge. When isScrollable is false, both touch handlers return false, so the pager neither
 * pages nor consumes touches. Otherwise a touch that goes down in the middle strip is left to
 * child views, and one in the left or right margin goes to the normal ViewPager handling.
 */
package com.teldatix.guardiancloud;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

/*
 * 定制ViewPager，实现可关闭滑动的功能
 */
public class CustomViewPager extends ViewPager {

    private boolean isScrollable = true;
    //是否启用针对左右两边10%区域的触屏限制
    public static final boolean TOUCHMODE_MARGIN = true;

    //支持隐藏（不自适应）滑动区域，通过设置区域的尺寸
    private static float MarginWidth = 30f;//左右两边的宽度
    /**
     * These values are static, so calling setScreenWidth on one pager changes the margins of every
     * instance; they stay 480 and 30 until it is called.
     */
    private static int ScreenWidth = 480;
    
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomViewPager(Context context) {
        this(context, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isScrollable) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isScrollable) {
            return false;
        }else if (TOUCHMODE_MARGIN) {
            /*获取事件类型：
            getAction:表示当前动作类型
            getActionMasked:多点触摸使用，表示当前触屏事件类型，用于判断动作类型
            */
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                Log.i("touch", "======ev.getX()===" + event.getX());
                // With setScreenWidth(1080) the margin is 108: a down at x=50 or x=1000 reaches
                // ViewPager, and one at x=500 does not.
                if (event.getX() < MarginWidth || event.getX() > ScreenWidth-MarginWidth) {
                    return super.onInterceptTouchEvent(event);
                }else {
                    //左右两边10%以内的中间区域不拦截，交给子视图处理
                    Log.i("touch", "======false===");
                    return false;
                }
            }
        }
        // Events other than the first down, such as moves and ups, always go to the normal
        // ViewPager check.
        return super.onInterceptTouchEvent(event);
    }

    public void setScreenWidth(int width) {
        ScreenWidth = width;
        // The margin is one tenth of the width, for example 1080 gives 108.
        MarginWidth = ScreenWidth*0.1f;
    }
    
    public boolean isScrollable() {
        return isScrollable;
    }

    public void setScrollable(boolean scrollable) {
        this.isScrollable = scrollable;
    }
}
