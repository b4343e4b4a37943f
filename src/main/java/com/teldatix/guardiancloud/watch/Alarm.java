package com.teldatix.guardiancloud.watch;

import android.content.Context;
import android.database.Cursor;

import com.teldatix.guardiancloud.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * One alarm of the alarm clock, read from the current row of a cursor over Alarms.CONTENT_URI.
 */
public final class Alarm {
    public int mId;
    public boolean mEnabled;
    public int mHour;
    public int mMinutes;
    public DaysOfWeek mDaysOfWeek;

    public Alarm(Cursor c) {
        mId = c.getInt(c.getColumnIndexOrThrow(Alarms._ID));
        mEnabled = c.getInt(c.getColumnIndexOrThrow(Alarms.ENABLED)) == 1;
        mHour = c.getInt(c.getColumnIndexOrThrow(Alarms.HOUR));
        mMinutes = c.getInt(c.getColumnIndexOrThrow(Alarms.MINUTES));
        mDaysOfWeek = new DaysOfWeek(c.getInt(c.getColumnIndexOrThrow(Alarms.DAYS_OF_WEEK)));
    }

    /**
     * The days an alarm repeats on, kept as bits: bit 0 is Monday ... bit 6 is Sunday. 0 means the
     * alarm does not repeat.
     */
    public static final class DaysOfWeek {
        /** Calendar.DAY_OF_WEEK of each bit. */
        static final int[] DAY_MAP = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
                Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};

        private int mDays;

        public DaysOfWeek(int days) {
            mDays = days;
        }

        public boolean isSet(int day) {
            return (mDays & (1 << day)) != 0;
        }

        public void set(int day, boolean set) {
            mDays = set ? mDays | (1 << day) : mDays & ~(1 << day);
        }

        public int getCoded() {
            return mDays;
        }

        /**
         * The repeat days as short weekday names ("Mon Tue"), "every day" for all seven, and for
         * none "" (or "never" when showNever).
         */
        public String toString(Context context, boolean showNever) {
            if (mDays == 0) {
                return showNever ? context.getString(R.string.alarm_never) : "";
            }
            if (mDays == 0x7f) {
                return context.getString(R.string.alarm_every_day);
            }
            String[] names = new DateFormatSymbols().getShortWeekdays();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 7; i++) {
                if (isSet(i)) {
                    if (sb.length() > 0) {
                        sb.append(' ');
                    }
                    sb.append(names[DAY_MAP[i]]);
                }
            }
            return sb.toString();
        }
    }
}
