/*
 * Lists the stored alarms and lets the user add, edit, toggle and delete them. onCreate opens a
 * cursor from Alarms.getAlarmsCursor and hands it to AlarmTimeAdapter, which builds each row from
 * an Alarm read at the cursor's current position. That cursor lives until onDestroy closes it.
 * Tapping a row opens SetAlarm with the row id, and the row's check box calls Alarms.enableAlarm.
 * The options-menu add item calls Alarms.addAlarm, and the context-menu delete item calls
 * Alarms.deleteAlarm for the long-pressed row.
 */
package com.teldatix.guardiancloud.watch;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldatix.guardiancloud.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Displays a list of the users current alarms.
 */
public class AlarmClock extends PreferenceActivity implements AdapterView.OnItemClickListener {
    static final String PREFERENCES = "AlarmClock";

    static final boolean DEBUG = true;

    static final String PREF_SHOW_CLOCK = "show_clock";

    static final String PREF_CLOCK_FACE = "face";

    static final int MAX_ALARM_COUNT = 12;

    private static final String TAG = "AlarmClock";

    private LayoutInflater mFactory;
    private ListView mAlarmsList;
    /**
     * Opened once in onCreate and shared by every adapter made here. The menu handlers read it
     * through the adapter, and onDestroy closes it.
     */
    private Cursor mCursor;
    /**
     * The locale's AM and PM labels, set in onCreate and written into each newly inflated row.
     */
    private String mAm, mPm;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.alarm_item_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the up arrow enabled in onCreate, and it only closes the screen.
        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if(item.getItemId() == R.id.action_add) {
            // Adds an alarm through Alarms.addAlarm. Returning true marks the item as handled.
            Alarms.addAlarm(this, getContentResolver());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // The menu info carries the adapter position of the long-pressed row.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if(item.getItemId() == R.id.alarm_delete) {
            // getItem on a CursorAdapter returns the cursor moved to that position, so new
            // Alarm(c) reads that row's columns.
            Cursor c = (Cursor) mAlarmsList.getAdapter().getItem(info.position);
            Alarm alarmOrg = new Alarm(c);
            // The alarm is deleted by its mId.
            Alarms.deleteAlarm(this, alarmOrg.mId);

            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        if(getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.holo_dark_pink));
        }
        // Uses the default locale. getAmPmStrings puts AM at index 0 and PM at index 1.
        final DateFormatSymbols dfs = new DateFormatSymbols();
        final String[] ampm = dfs.getAmPmStrings();
        mAm = ampm[0];
        mPm = ampm[1];

        mFactory = LayoutInflater.from(this);
        mCursor = Alarms.getAlarmsCursor(getContentResolver());

        Log.d(TAG, "mCursor.getCount() " + mCursor.getCount());
        View view = mFactory.inflate(R.layout.watch_alarm_clock, null);
        setContentView(view);
        mAlarmsList = (ListView) view.findViewById(android.R.id.list);
        if(mAlarmsList != null) {
            // CursorAdapter takes row ids from the cursor's _id column, and onItemClick later
            // receives that id.
            mAlarmsList.setAdapter(new AlarmTimeAdapter(AlarmClock.this, mCursor));
            mAlarmsList.setVerticalScrollBarEnabled(true);
            mAlarmsList.setOnItemClickListener(this);
            mAlarmsList.setOnCreateContextMenuListener(this);
        }
        // Registers the list for long-press menus, which onCreateContextMenu then fills.
        registerForContextMenu(mAlarmsList);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The focused view's id, and its selected position if it is a ListView, are read before
        // super runs. Both start at -1, which stands for none.
        View listView = null;
        int resource = -1;
        int position = -1;
        View v = getCurrentFocus();
        if(v != null) {
            resource = v.getId();
            if(v instanceof ListView) {
                position = ((ListView) v).getSelectedItemPosition();
            }
        }

        super.onConfigurationChanged(newConfig);

        // Focus and selection are restored only when both values were found. For example, a
        // focused list with row 3 selected gets focus back and setSelection(3).
        if(resource >= 0 && position >= 0) {
            // Force a focus back onto a list so the arrow keys will work.
            listView = findViewById(resource);
            listView.requestFocus();
            ((ListView) listView).setSelection(position);
        }
    }

    /**
     * Inflates a fresh copy of the list layout and wires a new adapter over the same cursor into
     * its list, replacing mAlarmsList.
     */
    private void updateLayout() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.watch_alarm_clock, null);
        mAlarmsList = (ListView) view.findViewById(android.R.id.list);
        if(mAlarmsList != null) {
            mAlarmsList.setAdapter(new AlarmTimeAdapter(AlarmClock.this, mCursor));
            mAlarmsList.setVerticalScrollBarEnabled(true);
            mAlarmsList.setOnItemClickListener(this);
            mAlarmsList.setOnCreateContextMenuListener(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cursor is closed only after super.onDestroy, when the list no longer uses it.
        mCursor.close();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Inflate from a menu resource.
        getMenuInflater().inflate(R.menu.alarm_item_context_menu, menu);

        // The header shows the long-pressed alarm's time. For example, hour 7 and minute 30 become
        // whatever Alarms.formatTime produces for 07:30 today.
        AdapterView.AdapterContextMenuInfo adapInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        Cursor c = (Cursor) mAlarmsList.getAdapter().getItem(adapInfo.position);
        Alarm alarm = new Alarm(c);
        // The calendar starts at the current moment, and only hour and minute are replaced, so the
        // date and seconds keep their current values.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, alarm.mHour);
        calendar.set(Calendar.MINUTE, alarm.mMinutes);
        final String time = Alarms.formatTime(this, calendar);

        View headview = mFactory.inflate(R.layout.watch_alarm_item_menu_header, null);
        TextView title = (TextView) headview.findViewById(R.id.header_time);
        if(title != null) title.setText(time);
        menu.setHeaderView(headview);
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int pos, long id) {
        Log.d(TAG, "onItemClick, id is " + id);
        Intent it = new Intent();
        it.setClass(this, SetAlarm.class);
        Bundle bundle = new Bundle();
        // The id is cast to int and passed under "alarm_id" for SetAlarm.
        bundle.putInt("alarm_id", (int) id);
        it.putExtras(bundle);
        this.startActivity(it);
    }

    /**
     * Builds alarm rows from the shared cursor. newView runs once per inflated row, while bindView
     * runs each time a row is filled from a cursor position, including when a view is reused.
     */
    private class AlarmTimeAdapter extends CursorAdapter {
        public AlarmTimeAdapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // The AM and PM labels are the same for every alarm, so they are set once when the row
            // is inflated rather than on each bind.
            View ret = mFactory.inflate(R.layout.watch_alarm_time, parent, false);
            ((TextView) ret.findViewById(R.id.am)).setText(mAm);
            ((TextView) ret.findViewById(R.id.pm)).setText(mPm);
            DigitalClock digitalClock = (DigitalClock) ret.findViewById(R.id.digitalClock);
            if(digitalClock != null) digitalClock.setLive(false);
            Log.d(TAG, "newView " + cursor.getPosition());
            return ret;
        }

        @Override
        public void bindView(View view, final Context context, Cursor cursor) {
            Log.d(TAG, "bindView");
            // The Alarm is read from the row being bound and captured by the listener, so a click
            // toggles that row's alarm id.
            final Alarm alarm = new Alarm(cursor);
            CheckBox clockOnView = (CheckBox) view.findViewById(R.id.alarmButton);
            if(clockOnView != null) {
                // The checked state is set before the listener. An OnClickListener fires only on
                // user clicks, not on setChecked, so binding does not write back to the store.
                clockOnView.setChecked(alarm.mEnabled);

                clockOnView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean b_isChecked = ((CheckBox) v).isChecked();
                        Alarms.enableAlarm(context, alarm.mId, b_isChecked);
                    }
                });
            }

            ImageView imagePowerOnOff = (ImageView) view.findViewById(R.id.power_on_off);
            if(imagePowerOnOff != null) {
                // An mId of 1 gets the power-on icon, and every other id gets the power-off icon.
                imagePowerOnOff.setImageDrawable(AlarmClock.this.getResources().getDrawable((alarm.mId == 1) ? R.drawable.ic_settings_schpwron : R.drawable.ic_settings_schpwroff));
            }

            imagePowerOnOff.setVisibility(View.INVISIBLE);

            DigitalClock digitalClock = (DigitalClock) view.findViewById(R.id.digitalClock);
            Calendar calendar = Calendar.getInstance();
            // Uses the same hour and minute calendar as the context-menu header, so the row clock
            // and the header show one time.
            calendar.set(Calendar.HOUR_OF_DAY, alarm.mHour);
            calendar.set(Calendar.MINUTE, alarm.mMinutes);
            if(digitalClock != null) digitalClock.updateTime(calendar);

            // Set the repeat text or hide it if the alarm does not repeat.
            TextView daysOfWeek = (TextView) digitalClock.findViewById(R.id.daysOfWeek);
            String daysOfWeekStr = alarm.mDaysOfWeek.toString(context, false);
            if(daysOfWeek != null) {
                // A null or empty repeat string hides the label with GONE, so it takes no space in
                // the row.
                if((daysOfWeekStr != null) && (daysOfWeekStr.length() != 0)) {
                    daysOfWeek.setText(daysOfWeekStr);
                    daysOfWeek.setVisibility(View.VISIBLE);
                } else {
                    daysOfWeek.setVisibility(View.GONE);
                }
            }
        }
    }
}
