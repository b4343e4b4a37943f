/*
 * Shows one sleep record in detail, then the averages of the seven days that end with it. The
 * current member comes from HealthDayService, and the activity closes if there is no member. The
 * record comes from the "ID" extra, or else from the first row matching did, and the activity also
 * closes if no record is found. The record fills the SleepBar, the text fields and six
 * IconTipItems. Records in the seven-day window are then merged per sleep day in aveTimeQua and
 * averaged. Every duration shown is formatted by computeDuration.
 */
package com.teldatix.guardiancloud;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldatix.custom.view.IconTipItem;
import com.teldatix.guardiancloud.bean.DataSl;
import com.teldatix.guardiancloud.bean.MemberBean;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.healthdb.HealthSettings;
import com.teldatix.guardiancloud.service.HealthDayService;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Builds the whole screen once in onCreate; onResume and onDestroy only delegate to the base
 * class.
 */
public class HealthSleepNewChart extends BaseActivity {
    private static final String TAG = "HealthSleepNewChart";
    long mId;

    SleepBar mSleepBar;
    TextView sleepStartTxt;
    TextView sleepEndTxt;
    TextView sleepDurationTxt;
    TextView sleepDateTime;
    TextView sleepQuality;
    LinearLayout iconTipPanelLeft;
    LinearLayout iconTipPanelRight;
    TextView averageDayTime;	
    TextView averageDayQuality;	
	TextView consultDoctor;

    DataSl mDataSl = null;

	/**
	 * Millisecond, minute and day divisors used only by computeDuration.
	 */
	final int millisUnit = 1000;
	final int timeUnit = 60;
	final int dayOfHoursUnit = 24;
	/**
	 * One entry per sleep day in the seven-day window; it is cleared and rebuilt in onCreate
	 * before the averages are taken.
	 */
	ArrayList<SleepAveTimeQua> aveTimeQua = new ArrayList<SleepAveTimeQua>();

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The home (up) item closes the screen; other items go to the base class.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View customActionBar = initActionbar(R.layout.custom_actionbar_layout);
        ((TextView)customActionBar.findViewById(R.id.custom_actionbar_title)).setText(R.string.health_sleep_item_txt);
        ((ImageView)customActionBar.findViewById(R.id.custom_actionbar_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(R.layout.health_sleep_newchart);

        consultDoctor=(TextView)findViewById(R.id.consult_doctor);
        // Kept invisible; nothing later in this class shows it.
        consultDoctor.setVisibility(View.INVISIBLE);

        MemberBean mMember;
        HealthDayService mHealthDayService = HealthDayService.getInstance();
        if (mHealthDayService != null) {
            mMember = mHealthDayService.getCurrentUser();
        } else {
            mMember = null;
        }
        // Without a current member, the seven-day query below has no did, so the screen closes
        // first.
        if (mMember == null) {
            finish();

            return;
        }

        mSleepBar = (SleepBar) findViewById(R.id.sleepBar);
        sleepStartTxt = (TextView) findViewById(R.id.sleep_start);
        sleepEndTxt = (TextView) findViewById(R.id.sleep_end);
        sleepDurationTxt = (TextView) findViewById(R.id.sleep_duration);
        sleepDateTime = (TextView) findViewById(R.id.sleep_datetime);
        sleepQuality = (TextView) findViewById(R.id.sleep_quality);
		averageDayTime= (TextView)findViewById(R.id.average_day_sleep_time);		
		averageDayQuality = (TextView)findViewById(R.id.average_day_sleep_quality);

        iconTipPanelLeft = (LinearLayout) findViewById(R.id.sleep_IconTipPanel_left);
        iconTipPanelRight = (LinearLayout) findViewById(R.id.sleep_IconTipPanel_right);

        // An ID of 0 is the default when no extra was passed, so it means "no specific record".
        mId = getIntent().getLongExtra("ID",0);
        Log.i("sleeptom", "======mId===" + mId);
        Cursor mHealthCursor;
        if(mId == 0){
            // Without an ID, the first row of the sleep table matching mDid is shown.
            mHealthCursor = HealthControl.getInstance().getDataByURI("did=" + mDid, HealthSettings.Sleep.CONTENT_URI);
        }else{
            mHealthCursor=HealthControl.getInstance().querySleepById(mId);
        }
        // Only the first row is read, and the cursor is closed whether or not a row existed.
        if (mHealthCursor != null) {
            if (mHealthCursor.moveToFirst()) {
                mDataSl=new DataSl(mHealthCursor);
            }
            mHealthCursor.close();
        }
        // No record means nothing to draw, so the activity closes before any view is filled.
        if (mDataSl == null) {
            finish();
            return;
        }

		// Index 0 is shown as mild sleep, 1 as deep sleep, 2 as activity and 3 as the wake-up
		// count.
		int[] mildDeepActivity = mDataSl.getSlMildDeepAct();
        mSleepBar.setSleepData(mDataSl.getMergeSLData());

        sleepStartTxt.setText(mDataSl.getStartStr());
        sleepEndTxt.setText(mDataSl.getEndStr());
        sleepDurationTxt.setText(computeDuration(mDataSl.getDuration()));
        sleepDateTime.setText(Util.formatDateTime(this,mDataSl.getDatetime(),"  "));
        // getQuiet is already a whole percent here, while the seven-day quality below is a
        // fraction that is multiplied by 100.
        sleepQuality.setText(String.format("%d%%",mDataSl.getQuiet()));

        IconTipItem mTip1 = new IconTipItem(this);
        // Each count is multiplied by 5 minutes and turned into milliseconds for computeDuration,
        // e.g. 18 units become 5,400,000 ms, shown as one hour and 30 minutes.
        mTip1.updateView(R.drawable.quiet_sleep_icon, getString(R.string.mild_sleep), computeDuration(mildDeepActivity[0]*5*60*1000));
        iconTipPanelLeft.addView(mTip1);

        IconTipItem mTip2 = new IconTipItem(this);
        mTip2.updateView(R.drawable.wakeup_icon, getString(R.string.wakeup_times), ""+mildDeepActivity[3]);
        iconTipPanelLeft.addView(mTip2);

        String format = getString(R.string.minimum_maximum);
        IconTipItem mTip3 = new IconTipItem(this);
        mTip3.updateView(R.drawable.sleep_hr_icon, getString(R.string.sleep_heart_rate), String.format(format,mDataSl.getMinHr(), mDataSl.getMaxHr()));
        iconTipPanelLeft.addView(mTip3);

        IconTipItem mTip4 = new IconTipItem(this);
        mTip4.updateView(R.drawable.deep_sleep_icon, getString(R.string.deep_sleep), computeDuration(mildDeepActivity[1] * 5 * 60 * 1000));
        iconTipPanelRight.addView(mTip4);

        IconTipItem mTip5 = new IconTipItem(this);
        mTip5.updateView(R.drawable.activity_times_icon, getString(R.string.activity_times), computeDuration(mildDeepActivity[2] * 5 * 60 * 1000));
        iconTipPanelRight.addView(mTip5);

		format = getString(R.string.health_heartrate_include_uint_txt);
        IconTipItem mTip6 = new IconTipItem(this);
        mTip6.updateView(R.drawable.sleep_hr_icon, getString(R.string.average_heart_rate), String.format(format, mDataSl.getAveHr()));
        iconTipPanelRight.addView(mTip6);

        // Despite its name, this Calendar starts at the record's own time and is moved back seven
        // days to give the window's lower bound.
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(mDataSl.datetime);
        today.add(Calendar.DAY_OF_MONTH,-7);

        // The window is open at the start and closed at the end, so it includes the shown record
        // but leaves out a record exactly seven days earlier.
        String selection = "did=" + mMember.getDid()
                + " and datetime>" + today.getTimeInMillis()
                + " and datetime<=" + mDataSl.datetime;

        Cursor c = HealthControl.getInstance().querySleepBySeletion(selection);
        aveTimeQua.clear();
        if(c != null){
            while(c.moveToNext()){
                SleepAveTimeQua tempSvta;
                DataSl tempSl = new DataSl(c);
                // Records with zero duration are skipped, so they count neither toward the average
                // time nor the number of days.
                if( tempSl.getDuration() == 0 )
					continue;
                tempSvta = new SleepAveTimeQua(tempSl.getDatetime(),tempSl.getDuration(),tempSl.getSlQuality());

                Log.i("sleeptom", "duration=" + tempSl.getDuration() + ", quality="+tempSl.getSlQuality());

                // Only the last entry is compared, so records of one sleep day merge only when the
                // cursor returns them one after another.
                if(aveTimeQua.size() == 0){
                    aveTimeQua.add(tempSvta);
                } else {
                    SleepAveTimeQua  svta = aveTimeQua.get(aveTimeQua.size() - 1 );
                    // Records of the same sleep day are merged, with the quality weighted by duration
                    if(Util.isSameSleepDay(svta.datetime,tempSvta.datetime)){
                        aveTimeQua.remove(aveTimeQua.size()- 1);
                        // Weighted by duration, e.g. 0.8 over 6 h and 0.6 over 2 h gives (0.6*2 +
                        // 0.8*6)/8 = 0.75 over 8 h.
                        tempSvta.quality = (tempSvta.quality * tempSvta.duration  + svta.quality * svta.duration) / (float)(tempSvta.duration + svta.duration);
                        tempSvta.duration += svta.duration;

                        aveTimeQua.add(tempSvta);
                    }else{
                        aveTimeQua.add(tempSvta);
                    }
                }
            }
            c.close();
        }

        // With no entries, both averages stay 0, so the screen shows zero minutes and "0%".
        long aveTime = 0;
        float aveQuality = 0;
        if(aveTimeQua.size() > 0){
            for(int i = 0 ; i< aveTimeQua.size() ; i++){
                SleepAveTimeQua svta;
                svta = aveTimeQua.get(i);
                Log.i("testSL", "==tempSvta.duration="+svta.duration+", ==tempSvta.quality="+svta.quality);
                aveTime += svta.duration;
                aveQuality += svta.quality;
            }
            // Integer division on the millisecond total, so the mean time drops any fraction of a
            // millisecond; quality is a plain mean over days, not weighted by time.
            aveTime /= aveTimeQua.size();
            aveQuality /= aveTimeQua.size();
        }
        averageDayTime.setText(computeDuration(aveTime));
        averageDayQuality.setText(String.format("%.0f%%", aveQuality * 100));
        
    }

    /**
     * Splits a millisecond duration into days, hours (0 to 23) and minutes (0 to 59) and joins
     * them, with singular or plural strings. Seconds are dropped, e.g. 5,400,000 ms gives 0 days,
     * 1 hour and 30 minutes. If every part is zero, for example under one minute, it returns the
     * plural minutes string with "0".
     */
    private String computeDuration(long duration){
        long min,hours,days;

        min = duration / (millisUnit * timeUnit) % timeUnit;
        hours = duration / (millisUnit * timeUnit * timeUnit);
        days = hours / dayOfHoursUnit;

        hours = hours % dayOfHoursUnit ;

        Log.i("MIN", "======min=days="+days+ ", ==hours="+hours+", ==minutes=="+min);
        String dayStr;
        if(days == 0){
            dayStr = "";
        }else{
            if(days == 1){
                dayStr = getString(R.string.day);
            }else{
                dayStr = getString(R.string.days, Long.toString(days));
            }
        }
        String minStr;
        if(min ==0){
            minStr = "";
        }else {
            if (min == 1) {
                minStr = getString(R.string.minute);
            } else {
                minStr = getString(R.string.minutes, Long.toString(min));
            }
        }
        String hourStr;
        if(hours == 0){
            hourStr = "";
        }else{
            if(hours == 1){
                hourStr = getString(R.string.hour);
            }else{
                hourStr = getString(R.string.hours, Long.toString(hours));
            }
        }

        String sum = dayStr + hourStr + minStr;
        if(sum == null || !(sum.length() > 0)){
            min = 0;
            return getString(R.string.minutes, Long.toString(min));
        }
        return (dayStr + hourStr + minStr);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Adds no items but returns true, so the options menu stays enabled.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return true;
    }

    /**
     * Accumulator for one sleep day: the start time of the latest merged record, the total
     * duration in ms and the quality as a 0 to 1 fraction.
     */
    class SleepAveTimeQua {
        long datetime;
        long duration;
        float quality;
        public SleepAveTimeQua(long dt,long d , float q){
            datetime = dt;
            duration = d;
            quality = q;
        }
    }
}
