/*
 * Reads the alarm named by the id extra and fills an on/off box, a time picker and seven day boxes
 * from it, then waits for a tap. Save builds a new day set from the boxes and writes every field
 * back through Alarms, delete removes the row, and either one finishes the screen. Views and click
 * handlers are only bound once the alarm is found, so save and the delete handler rely on onCreate
 * having passed that check.
 */
package com.teldatix.guardiancloud.watch;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TimePicker;

import com.teldatix.guardiancloud.R;

import java.text.DateFormatSymbols;

/**
 * Edits one alarm of the alarm clock (extra "alarm_id", the row's _id from AlarmClock): on/off,
 * time and repeat days. Save stores them and closes; delete removes the alarm and closes. An
 * unknown id closes the screen at once.
 */
public class SetAlarm extends AppCompatActivity {
    /**
     * Layout ids of the day boxes; position i here is day bit i of DaysOfWeek, both when the boxes
     * are filled and when save reads them back.
     */
    private static final int[] DAY_IDS = {R.id.watch_set_alarm_day0, R.id.watch_set_alarm_day1,
            R.id.watch_set_alarm_day2, R.id.watch_set_alarm_day3, R.id.watch_set_alarm_day4,
            R.id.watch_set_alarm_day5, R.id.watch_set_alarm_day6};
    private int mId;
    private CheckBox mEnabled;
    private TimePicker mTimePicker;
    private final CheckBox[] mDays = new CheckBox[7];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives -1; the screen then relies on getAlarm returning null for it and
        // closes below.
        mId = getIntent().getIntExtra("alarm_id", -1);
        Alarm alarm = Alarms.getAlarm(getContentResolver(), mId);
        if (alarm == null) {
            // Returning before setContentView leaves no views bound, so nothing else in this
            // activity may run for an unknown id.
            finish();
            return;
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.set_alarm_title);
        }
        setContentView(R.layout.watch_set_alarm);
        mEnabled = (CheckBox) findViewById(R.id.watch_set_alarm_enabled);
        mEnabled.setChecked(alarm.mEnabled);

        mTimePicker = (TimePicker) findViewById(R.id.watch_set_alarm_time);
        mTimePicker.setIs24HourView(DateFormat.is24HourFormat(this));
        mTimePicker.setCurrentHour(alarm.mHour);
        mTimePicker.setCurrentMinute(alarm.mMinutes);

        String[] names = new DateFormatSymbols().getWeekdays();
        for (int i = 0; i < 7; i++) {
            mDays[i] = (CheckBox) findViewById(DAY_IDS[i]);
            // getWeekdays is indexed by the Calendar day numbers 1 to 7 with slot 0 empty, so
            // DAY_MAP has to turn box position i into one of those numbers.
            mDays[i].setText(names[Alarm.DaysOfWeek.DAY_MAP[i]]);
            mDays[i].setChecked(alarm.mDaysOfWeek.isSet(i));
        }

        findViewById(R.id.watch_set_alarm_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        findViewById(R.id.watch_set_alarm_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Alarms.deleteAlarm(SetAlarm.this, mId);
                finish();
            }
        });
    }

    private void save() {
        // Starting from an empty set means a day repeats only if its box is checked now; days
        // unticked since loading are dropped.
        Alarm.DaysOfWeek days = new Alarm.DaysOfWeek(0);
        for (int i = 0; i < 7; i++) {
            days.set(i, mDays[i].isChecked());
        }
        Alarms.setAlarm(this, mId, mEnabled.isChecked(), mTimePicker.getCurrentHour(),
                mTimePicker.getCurrentMinute(), days);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes without saving, exactly like the back key.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
