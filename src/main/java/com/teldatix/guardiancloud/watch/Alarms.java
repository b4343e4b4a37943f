package com.teldatix.guardiancloud.watch;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.teldatix.guardiancloud.R;

import java.util.Calendar;

/**
 * The alarm clock's alarms, kept through the ContentResolver in AlarmProvider's table, and their
 * time format. Alarms are only kept and shown here; nothing schedules them to ring.
 */
public class Alarms {
    public static final Uri CONTENT_URI = Uri.parse("content://" + AlarmProvider.AUTHORITY + "/alarm");

    public static final String _ID = "_id";
    public static final String HOUR = "hour";
    public static final String MINUTES = "minutes";
    public static final String DAYS_OF_WEEK = "daysofweek";
    public static final String ENABLED = "enabled";

    static final String[] QUERY_COLUMNS = {_ID, HOUR, MINUTES, DAYS_OF_WEEK, ENABLED};

    /** All alarms, earliest time of day first. The cursor follows later changes of the table. */
    public static Cursor getAlarmsCursor(ContentResolver resolver) {
        return resolver.query(CONTENT_URI, QUERY_COLUMNS, null, null, HOUR + ", " + MINUTES);
    }

    /** One alarm, or null when there is no alarm with that id. */
    public static Alarm getAlarm(ContentResolver resolver, int id) {
        Cursor c = resolver.query(ContentUris.withAppendedId(CONTENT_URI, id), QUERY_COLUMNS, null, null, null);
        Alarm alarm = null;
        if (c != null) {
            if (c.moveToFirst()) {
                alarm = new Alarm(c);
            }
            c.close();
        }
        return alarm;
    }

    /**
     * Adds an alarm at 08:00, off and not repeating, to be edited in SetAlarm. Refused with a
     * toast, returning null, once there are AlarmClock.MAX_ALARM_COUNT alarms.
     */
    public static Uri addAlarm(Context context, ContentResolver resolver) {
        Cursor c = resolver.query(CONTENT_URI, new String[]{_ID}, null, null, null);
        int count = c == null ? 0 : c.getCount();
        if (c != null) {
            c.close();
        }
        if (count >= AlarmClock.MAX_ALARM_COUNT) {
            Toast.makeText(context, context.getString(R.string.alarm_max_count, AlarmClock.MAX_ALARM_COUNT),
                    Toast.LENGTH_SHORT).show();
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(HOUR, 8);
        values.put(MINUTES, 0);
        values.put(DAYS_OF_WEEK, 0);
        values.put(ENABLED, 0);
        return resolver.insert(CONTENT_URI, values);
    }

    public static void deleteAlarm(Context context, int alarmId) {
        context.getContentResolver().delete(ContentUris.withAppendedId(CONTENT_URI, alarmId), null, null);
    }

    public static void enableAlarm(Context context, int alarmId, boolean enabled) {
        ContentValues values = new ContentValues(1);
        values.put(ENABLED, enabled ? 1 : 0);
        context.getContentResolver().update(ContentUris.withAppendedId(CONTENT_URI, alarmId), values, null, null);
    }

    /** Stores an alarm's settings (SetAlarm's save). */
    public static void setAlarm(Context context, int alarmId, boolean enabled, int hour, int minutes,
                                Alarm.DaysOfWeek daysOfWeek) {
        ContentValues values = new ContentValues(4);
        values.put(ENABLED, enabled ? 1 : 0);
        values.put(HOUR, hour);
        values.put(MINUTES, minutes);
        values.put(DAYS_OF_WEEK, daysOfWeek.getCoded());
        context.getContentResolver().update(ContentUris.withAppendedId(CONTENT_URI, alarmId), values, null, null);
    }

    /** The time of day as the user's 12/24-hour setting shows it ("7:30 AM" or "07:30"). */
    public static String formatTime(Context context, Calendar c) {
        return DateFormat.format(DateFormat.is24HourFormat(context) ? "kk:mm" : "h:mm aa", c).toString();
    }
}
