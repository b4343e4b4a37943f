/*
 * Builds its whole layout in code: a header with two month arrows and a title, a weekday row, a
 * fixed six-by-seven grid of day cells, and a scrolling list for the chosen day. invalidateList
 * loads reminders into mReminders, and refresh repaints the grid and the list from mReminders,
 * mMonth and mSelected. A click on an arrow or a day cell only changes mMonth or mSelected and
 * then calls refresh. setMemberBean loads nothing by itself, so it must be followed by
 * invalidateList.
 */
package com.teldatix.guardiancloud.calendar;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.bean.MemberBean;
import com.teldatix.guardiancloud.healthdb.HealthSettings;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * A month calendar of a member's watch reminders (table todolist, as ProgramFragment keeps them):
 * days with a reminder are shown in the app colour, and the reminders of the chosen day (today at
 * first) are listed under the month. A reminder with daysofweek 0 rings once on its date; any
 * other value rings every day from its date on. The arrows page the months.
 */
public class CalendarView extends LinearLayout {
    private static final int APP_COLOR = 0xFF18C0BC;

    private MemberBean mMemberBean;
    /**
     * Cache of the member's reminders; only invalidateList fills it, and every refresh reads it,
     * so drawing the grid never queries the database per cell.
     */
    private final List<Reminder> mReminders = new ArrayList<Reminder>();
    /** First day of the month shown. */
    private final Calendar mMonth = Calendar.getInstance();
    /** The chosen day, at 00:00. */
    private final Calendar mSelected = Calendar.getInstance();

    private final TextView mTitle;
    /**
     * 42 cells fit any month: at most 31 days plus up to 6 leading days from the previous month is
     * 37, within six weeks of seven.
     */
    private final TextView[] mDayViews = new TextView[42];
    private final TextView mDayTitle;
    private final LinearLayout mDayList;

    private static class Reminder {
        /**
         * date is an instant whose day alone matters, since remindersOn cuts it to 00:00; hour and
         * minutes give the time of day.
         */
        int hour, minutes, daysOfWeek;
        long date;
        String message;
    }

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Cut to 00:00 so it equals the tag of today's cell, which refresh compares with == to
        // highlight the chosen day.
        startOfDay(mSelected);
        mMonth.setTimeInMillis(mSelected.getTimeInMillis());
        mMonth.set(Calendar.DAY_OF_MONTH, 1);
        int pad = Util.dip2px(context, 8);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.addView(arrow("‹", -1));
        mTitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setTextSize(18);
        header.addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(arrow("›", 1));
        addView(header);

        // getShortWeekdays is indexed by Calendar.SUNDAY (1) to SATURDAY (7) with index 0 unused,
        // hence the +1 below.
        String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        LinearLayout weekRow = new LinearLayout(context);
        for (int i = 0; i < 7; i++) {
            TextView tv = cell();
            // With Monday first (2), i=0 gives (2-1+0)%7+1 = 2, Monday, and i=6 gives (1+6)%7+1 =
            // 1, Sunday.
            tv.setText(weekdays[(mMonth.getFirstDayOfWeek() - 1 + i) % 7 + 1]);
            tv.setTextColor(0xFF888888);
            weekRow.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(weekRow);

        for (int r = 0; r < 6; r++) {
            LinearLayout row = new LinearLayout(context);
            for (int c = 0; c < 7; c++) {
                final TextView tv = cell();
                tv.setPadding(0, pad, 0, pad);
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag holds the cell's 00:00 millis set by refresh, so the chosen day
                        // stays comparable with the tags.
                        mSelected.setTimeInMillis((Long) v.getTag());
                        refresh();
                    }
                });
                mDayViews[r * 7 + c] = tv;
                row.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(row);
        }

        mDayTitle = new TextView(context);
        mDayTitle.setPadding(pad, pad, pad, pad);
        mDayTitle.setTypeface(Typeface.DEFAULT_BOLD);
        addView(mDayTitle);
        ScrollView scroll = new ScrollView(context);
        mDayList = new LinearLayout(context);
        mDayList.setOrientation(VERTICAL);
        mDayList.setPadding(pad, 0, pad, pad);
        scroll.addView(mDayList);
        // Zero height with weight 1 lets the list take whatever height is left under the grid.
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        refresh();
    }

    private TextView arrow(String text, final int months) {
        TextView tv = cell();
        tv.setText(text);
        tv.setTextSize(24);
        int pad = Util.dip2px(getContext(), 16);
        tv.setPadding(pad, 0, pad, 0);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar.add carries into the year, so December plus one gives January of the
                // next year, and mMonth stays on day 1.
                mMonth.add(Calendar.MONTH, months);
                refresh();
            }
        });
        return tv;
    }

    private TextView cell() {
        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    private static void startOfDay(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    /** The member whose reminders are shown; null shows none. */
    public void setMemberBean(MemberBean memberBean) {
        mMemberBean = memberBean;
    }

    /** Reads the member's reminders again and redraws the month and the chosen day's list. */
    public void invalidateList() {
        // Cleared first so a null member or a null cursor leaves no stale reminders on screen.
        mReminders.clear();
        if (mMemberBean != null) {
            Cursor c = getContext().getContentResolver().query(HealthSettings.Todo.CONTENT_URI,
                    HealthSettings.Todo.TODO_QUERY_COLUMNS, "did=?",
                    new String[] {String.valueOf(mMemberBean.getDid())}, null);
            if (c != null) {
                while (c.moveToNext()) {
                    Reminder r = new Reminder();
                    r.hour = c.getInt(c.getColumnIndex(HealthSettings.Todo.HOUR));
                    r.minutes = c.getInt(c.getColumnIndex(HealthSettings.Todo.MINUTES));
                    r.daysOfWeek = c.getInt(c.getColumnIndex(HealthSettings.Todo.DAYSOFWEEK));
                    r.date = c.getLong(c.getColumnIndex(HealthSettings.Todo.DATE));
                    r.message = c.getString(c.getColumnIndex(HealthSettings.Todo.MESSAGE));
                    mReminders.add(r);
                }
                c.close();
            }
        }
        refresh();
    }

    /** The reminders that ring on the day starting at dayStart, by time of day. */
    private List<Reminder> remindersOn(long dayStart) {
        List<Reminder> list = new ArrayList<Reminder>();
        Calendar c = Calendar.getInstance();
        for (Reminder r : mReminders) {
            c.setTimeInMillis(r.date);
            startOfDay(c);
            long start = c.getTimeInMillis();
            // One-off reminders match only their own day; repeating ones match their day and every
            // later day. For example, a repeating reminder dated the 10th shows on the 10th and
            // the 25th but not on the 9th.
            if (r.daysOfWeek == 0 ? start == dayStart : start <= dayStart) {
                list.add(r);
            }
        }
        // Sorted by minutes since midnight: 08:30 is 510 and 14:05 is 845, so the morning reminder
        // comes first.
        Collections.sort(list, (a, b) -> (a.hour * 60 + a.minutes) - (b.hour * 60 + b.minutes));
        return list;
    }

    private void refresh() {
        Context context = getContext();
        mTitle.setText(context.getString(R.string.calendar_view_month, mMonth.get(Calendar.YEAR),
                mMonth.get(Calendar.MONTH) + 1));
        Calendar day = (Calendar) mMonth.clone();
        // Counts the cells shown before the 1st. If the 1st is a Wednesday (4) and weeks start on
        // Sunday (1), (4-1+7)%7 = 3. The +7 keeps the result non-negative when weeks start on
        // Monday and the 1st is a Sunday: (1-2+7)%7 = 6.
        int lead = (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7;
        day.add(Calendar.DAY_OF_MONTH, -lead);
        for (TextView tv : mDayViews) {
            long dayStart = day.getTimeInMillis();
            // Cells outside the shown month still get a tag, so clicking one selects that day
            // while mMonth stays unchanged.
            boolean inMonth = day.get(Calendar.MONTH) == mMonth.get(Calendar.MONTH);
            boolean hasReminder = !remindersOn(dayStart).isEmpty();
            tv.setTag(dayStart);
            tv.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
            tv.setTextColor(!inMonth ? 0xFFCCCCCC : hasReminder ? APP_COLOR : 0xFF333333);
            tv.setTypeface(hasReminder ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            // The equality works only because both the tag and mSelected sit at 00:00.
            tv.setBackgroundColor(dayStart == mSelected.getTimeInMillis() ? 0xFFD6EFEE : 0);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }

        mDayTitle.setText(Util.formatDate(context, mSelected.getTimeInMillis()));
        mDayList.removeAllViews();
        List<Reminder> list = remindersOn(mSelected.getTimeInMillis());
        // The label uses a copy of the chosen day, so setting the hour and minute leaves mSelected
        // at 00:00.
        Calendar time = (Calendar) mSelected.clone();
        for (Reminder r : list) {
            time.set(Calendar.HOUR_OF_DAY, r.hour);
            time.set(Calendar.MINUTE, r.minutes);
            TextView tv = new TextView(context);
            tv.setPadding(0, Util.dip2px(context, 4), 0, Util.dip2px(context, 4));
            tv.setText(Util.formatTime(context, time) + "  " + r.message
                    + (r.daysOfWeek == 0 ? "" : "  " + context.getString(R.string.calendar_view_every_day)));
            mDayList.addView(tv);
        }
        // A day with no reminders shows a grey line instead of an empty list.
        if (list.isEmpty()) {
            TextView tv = new TextView(context);
            tv.setText(R.string.calendar_view_no_reminder);
            tv.setTextColor(0xFF888888);
            mDayList.addView(tv);
        }
    }
}
