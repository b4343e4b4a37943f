package com.teldatix.guardiancloud.watch;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import com.teldatix.guardiancloud.R;

import java.text.DateFormatSymbols;

/**
 * Edits one alarm of the alarm clock (extra "alarm_id", the row's _id from AlarmClock): on/off,
 * time and repeat days. Save stores them and closes; delete removes the alarm and closes. An
 * unknown id closes the screen at once.
 */
public class SetAlarm extends AppCompatActivity {
    private int mId;
    private CheckBox mEnabled;
    private TimePicker mTimePicker;
    private final CheckBox[] mDays = new CheckBox[7];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mId = getIntent().getIntExtra("alarm_id", -1);
        Alarm alarm = Alarms.getAlarm(getContentResolver(), mId);
        if (alarm == null) {
            finish();
            return;
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.set_alarm_title);
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mEnabled = new CheckBox(this);
        mEnabled.setText(R.string.set_alarm_enabled);
        mEnabled.setChecked(alarm.mEnabled);
        root.addView(mEnabled);

        mTimePicker = new TimePicker(this);
        mTimePicker.setIs24HourView(DateFormat.is24HourFormat(this));
        mTimePicker.setCurrentHour(alarm.mHour);
        mTimePicker.setCurrentMinute(alarm.mMinutes);
        root.addView(mTimePicker);

        String[] names = new DateFormatSymbols().getWeekdays();
        for (int i = 0; i < 7; i++) {
            mDays[i] = new CheckBox(this);
            mDays[i].setText(names[Alarm.DaysOfWeek.DAY_MAP[i]]);
            mDays[i].setChecked(alarm.mDaysOfWeek.isSet(i));
            root.addView(mDays[i]);
        }

        LinearLayout buttons = new LinearLayout(this);
        Button save = new Button(this);
        save.setText(R.string.set_alarm_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        Button delete = new Button(this);
        delete.setText(R.string.set_alarm_delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Alarms.deleteAlarm(SetAlarm.this, mId);
                finish();
            }
        });
        buttons.addView(save, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(delete, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);

        ScrollView scroll = new ScrollView(this);
        scroll.addView(root);
        setContentView(scroll);
    }

    private void save() {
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
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
