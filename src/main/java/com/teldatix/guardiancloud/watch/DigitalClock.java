package com.teldatix.guardiancloud.watch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldatix.guardiancloud.R;

import java.util.Calendar;

/**
 * A time of day shown in its child views: the hours and minutes in timeDisplay, and in 12-hour
 * mode one of the am / pm markers (both hidden in 24-hour mode). A live clock follows the current
 * time minute by minute while attached; a clock set not live (AlarmClock's rows) shows only the
 * time given to updateTime.
 */
public class DigitalClock extends LinearLayout {
    private TextView mTimeDisplay;
    private View mAm;
    private View mPm;
    private Calendar mCalendar = Calendar.getInstance();
    private boolean mLive = true;
    private boolean mAttached;
    private boolean mRegistered;

    private final BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime(Calendar.getInstance());
        }
    };

    public DigitalClock(Context context) {
        this(context, null);
    }

    public DigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTimeDisplay = (TextView) findViewById(R.id.timeDisplay);
        mAm = findViewById(R.id.am);
        mPm = findViewById(R.id.pm);
        updateTime(mCalendar);
    }

    public void setLive(boolean live) {
        mLive = live;
        registerTimeReceiver();
    }

    public void updateTime(Calendar c) {
        mCalendar = c;
        boolean is24 = DateFormat.is24HourFormat(getContext());
        if (mTimeDisplay != null) {
            mTimeDisplay.setText(DateFormat.format(is24 ? "kk:mm" : "h:mm", c));
        }
        boolean isAm = c.get(Calendar.AM_PM) == Calendar.AM;
        if (mAm != null) {
            mAm.setVisibility(!is24 && isAm ? VISIBLE : GONE);
        }
        if (mPm != null) {
            mPm.setVisibility(!is24 && !isAm ? VISIBLE : GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        registerTimeReceiver();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttached = false;
        registerTimeReceiver();
    }

    /** Listens to the minute ticks exactly while live and attached. */
    private void registerTimeReceiver() {
        boolean want = mLive && mAttached;
        if (want && !mRegistered) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            getContext().registerReceiver(mTimeReceiver, filter);
            updateTime(Calendar.getInstance());
        } else if (!want && mRegistered) {
            getContext().unregisterReceiver(mTimeReceiver);
        }
        mRegistered = want;
    }
}
