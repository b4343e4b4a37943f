/*
 * Shows one device's sleep records as a combined chart, with two bar series for the deep and quiet
 * values and a line of hours per record on a second y scale, plus a header built from one stored
 * record. onCreateView builds the renderer and dataset once and registers a content observer. It
 * then calls updateFocusItem and checks the month tab, whose listener fills the date picker
 * through updateDatePickerList. Choosing a picker entry stores its date in mUsedate and calls
 * updateChart, which queries the records from that date to one day, month or year later and
 * refills the same series objects. Database changes are collapsed through mHandler into one
 * updateFocusItem call, which refreshes the header and recomputes startDateTime from the last row.
 * When startDateTime changes it rebuilds the picker list for the checked tab, and it always
 * redraws the chart.
 */
package com.teldatix.guardiancloud.fragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.teldatix.custom.view.CenterDatePicker;
import com.teldatix.custom.view.CenterDatePickerView;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.SleepListActivity;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.healthdb.HealthSettings.Sleep;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.CombinedXYChart.XYCombinedChartDef;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class SlChartFragment extends Fragment {

    private static final String TAG = "SlChartFragment";
    /**
     * millisUnit, timeUnit and dayOfHoursUnit split a record's duration in milliseconds into days,
     * hours and minutes in updateFocusItem.
     */
    final int millisUnit = 1000;
    final int timeUnit = 60;
    final int dayOfHoursUnit = 24;
    /**
     * Tab codes passed to updateDatePickerList; a code other than these three leaves the picker
     * list cleared and not pushed to the picker.
     */
    private static final int DAY_TYPE = 1;
    private static final int MONTH_TYPE = 2;
    private static final int YEAR_TYPE = 3;
    /**
     * what code of the delayed refresh message that mDataObserver posts and mHandler handles.
     */
    private static final int DATA_ONCHANGE = 1;
    private static final int BAR_SIZE = 30;

    /**
     * Offset of the first bar on the x axis
     */

    private static final int BAR_NULL = 5;

    /**
     * Cursor from the latest updateChart query; it is closed at the end of that method when the
     * query returned one.
     */
    Cursor mCursor;
    private XYMultipleSeriesRenderer chartRenderer;
    private XYMultipleSeriesDataset chartDataset;
    GraphicalView mChartView;

    XYSeries line1Series;
    XYSeriesRenderer line1XYSeriesRenderer;
    XYSeries line2Series;
    XYSeriesRenderer line2XYSeriesRenderer;
    XYSeriesRenderer quietRenderer;
    XYSeriesRenderer deepRenderer;


    /**
     * One-point seed arrays for the two line series, each at x = 1; line1Series keeps its single
     * point at y = Double.MAX_VALUE for the fragment's lifetime.
     */
    double[] dataLine1X;
    double[] dataLine1Y;
    double[] dataLine2X;
    double[] dataLine2Y;
    /**
     * Created once in onCreateView and cleared and refilled on each updateChart, so the renderer
     * pairing by position stays the same.
     */
    XYSeries xySeriesDeep;
    XYSeries xySeriesQuiet;

    /**
     * Device id from the "DEV_DID" argument, 0 when absent; it filters every query and is passed
     * on to the list screen.
     */
    int mDid;

    /**
     * Start of the charted range; picker entries supply midnight, first-of-month or January-first
     * dates, but it starts as the current moment.
     */
    Date mUsedate;
    LinearLayout mLinearLayout;
    CenterDatePickerView mDatePicker;
    /**
     * Rebuilt by updateDatePickerList with the oldest entry first.
     */
    List<CenterDatePicker> centerDateList;
    TextView mListBtn;
    TextView mShareBtn;
    TextView syncDateTxt;
    TextView valueTxt;

    List<String> spnList;

    RadioGroup radioGroup;

    /**
     * Midnight of the datetime in the last row of this device's records, or 0 when there are none;
     * the picker lists reach back to this day.
     */
    long startDateTime = 0;

    //注册数据库观察者
    private final ContentObserver mDataObserver = new ContentObserver(new Handler()){
        // Removing any pending message before posting means a burst of changes within one second
        // yields a single refresh, one second after the last change.
        @Override
        public void onChange(boolean selfChange) {
            mHandler.removeMessages(DATA_ONCHANGE);
            mHandler.sendEmptyMessageDelayed(DATA_ONCHANGE, 1000);
        }
    };
    private final Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only the refresh message is acted on; other codes pass straight to the base handler.
            if(msg.what == DATA_ONCHANGE)
            {
                updateFocusItem();
            }
            super.handleMessage(msg);
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // getArguments() must return a bundle here, otherwise this call throws.
        mDid = getArguments().getInt("DEV_DID", 0);

        View view = inflater.inflate(R.layout.fragment_chart_sl, null);

        mUsedate = new Date();
        mLinearLayout = (LinearLayout) view.findViewById(R.id.health_data_layout);

        syncDateTxt = (TextView) view.findViewById(R.id.health_data_item_date);
        valueTxt = (TextView) view.findViewById(R.id.health_data_item_data);

        mListBtn = (TextView) view.findViewById(R.id.list_menu);
        // Opens the sleep list screen for the same device id.
        mListBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SleepListActivity.class);
                intent.putExtra("DEV_DID", mDid);
                startActivity(intent);
            }
        });

        mShareBtn = (TextView) view.findViewById(R.id.share_menu);
        mShareBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showShareConfirm();
            }
        });
        mDatePicker = (CenterDatePickerView) view.findViewById(R.id.date_picker);
        centerDateList = new ArrayList<CenterDatePicker>();
        mDatePicker.setOnSelectListener(new CenterDatePickerView.onSelectListener() {
            @Override
            public void onSelect(CenterDatePicker centerDatePicker) {

                // All three picker states set mUsedate and redraw the same way; updateChart picks
                // the range length from the checked tab, not from this state.
                if (centerDatePicker.getState() == CenterDatePicker.State.DAY) {
                    mUsedate = centerDatePicker.mDate;
                    updateChart();
                } else if (centerDatePicker.getState() == CenterDatePicker.State.MONTH) {
                    mUsedate = centerDatePicker.mDate;
                    updateChart();
                } else if (centerDatePicker.getState() == CenterDatePicker.State.YEAR) {
                    mUsedate = centerDatePicker.mDate;
                    updateChart();
                }

            }
        });

        radioGroup = (RadioGroup) view.findViewById(R.id.rg_tab);

        // A tab change only rebuilds the picker list; the chart redraw follows from the picker's
        // selection callback.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.day_view){
                    updateDatePickerList(DAY_TYPE);
                }else if(checkedId == R.id.month_view){
                    updateDatePickerList(MONTH_TYPE);
                }else if(checkedId == R.id.year_view){
                    updateDatePickerList(YEAR_TYPE);
                }
            }
        });

        //创建柱状图
        chartRenderer = new XYMultipleSeriesRenderer(2);
        // The renderer holds two y scales: scale 0 for the bars and line1, scale 1 for the hours
        // line.
        chartRenderer.setAxisTitleTextSize(Util.sp2px(getActivity(), 10));
        chartRenderer.setChartTitleTextSize(Util.sp2px(getActivity(), 10));
        chartRenderer.setLabelsTextSize(Util.sp2px(getActivity(), 10));
        chartRenderer.setLegendTextSize(Util.sp2px(getActivity(), 10));
        chartRenderer.setPointSize(5f);
        chartRenderer.setMargins(new int[]{10, Util.sp2px(getActivity(), 15), Util.sp2px(getActivity(), 25), Util.sp2px(getActivity(), 15)});
        line1XYSeriesRenderer = new XYSeriesRenderer();
        line1XYSeriesRenderer.setColor(Color.BLUE);

        line1XYSeriesRenderer.setPointStyle(PointStyle.SQUARE);
        line1XYSeriesRenderer.setLineWidth(3);
        line1XYSeriesRenderer.setShowLegendItem(false);
        line2XYSeriesRenderer= new XYSeriesRenderer();
        line2XYSeriesRenderer.setColor(Color.argb(250, 0, 110, 250));

        line2XYSeriesRenderer.setPointStyle(PointStyle.CIRCLE);
        line2XYSeriesRenderer.setLineWidth(3);
        // At this point line1 is renderer 0 and line2 is renderer 1; the inserts below shift them
        // to positions 2 and 3.
        chartRenderer.addSeriesRenderer(line1XYSeriesRenderer);
        chartRenderer.addSeriesRenderer(line2XYSeriesRenderer);


        chartRenderer.setXTitle(getString(R.string.chart_x_title_times_sleep));
        chartRenderer.setYTitle(   getString(R.string.sl_chart_sleep_heart)    );
        chartRenderer.setLabelsColor(Color.DKGRAY);
        chartRenderer.setMarginsColor(Color.WHITE);
        chartRenderer.setBackgroundColor(Color.WHITE);
        chartRenderer.setApplyBackgroundColor(true);
        chartRenderer.setAxesColor(Color.LTGRAY);
        chartRenderer.setXLabelsColor(Color.BLACK);
        chartRenderer.setYLabelsColor(0, Color.BLACK);
        // With custom x labels, the date texts that updateChart adds with addXTextLabel are shown
        // instead of numeric ticks.
        chartRenderer.setUseCustomXLabel(true);
        chartRenderer.setXLabels(12);
        chartRenderer.setYLabels(10);

        chartRenderer.setShowGrid(false);
        chartRenderer.setShowGridY(true);
        chartRenderer.setXLabelsAlign(Align.CENTER);
        chartRenderer.setYLabelsAlign(Align.RIGHT);
        chartRenderer.setZoomEnabled(false);
        chartRenderer.setZoomEnabled(false, false);

        // Starting pan limits as {xMin, xMax, yMin, yMax}; updateChart widens the x limit to the
        // record count plus 10.
        chartRenderer.setPanLimits(new double[]{0, 32, 0, 110});
        chartRenderer.setPanEnabled(true);
        chartRenderer.setYLabelsColor(0, Color.BLACK);
        // Scale 1 gets its own right-hand axis, titled "Hours", in line2's color so the axis reads
        // as belonging to that line.
        chartRenderer.setYLabelsColor(1, Color.argb(250, 0, 110, 250));
        chartRenderer.setYTitle("Hours", 1);
        chartRenderer.setYAxisAlign(Align.RIGHT, 1);
        chartRenderer.setYLabelsAlign(Align.LEFT, 1);

        chartRenderer.setBarSpacing(0.5); //约柱宽，柱间隔

        quietRenderer = new XYSeriesRenderer();
        quietRenderer.setColor(Color.argb(255, 0, 192, 255));

        quietRenderer.setChartValuesTextAlign(Align.CENTER);
        quietRenderer.setDisplayChartValues(true);
        quietRenderer.setChartValuesTextSize(20f);
        quietRenderer.setChartValuesSpacing(5);
        // Each insert at index 0 pushes earlier renderers down, so the final order is
        // deepRenderer, quietRenderer, line1, line2. Renderers pair with dataset series by
        // position, so series 0 (xySeriesDeep) is drawn with deepRenderer and series 1 with
        // quietRenderer.
        chartRenderer.addSeriesRenderer(0, quietRenderer);

        deepRenderer = new XYSeriesRenderer();
        deepRenderer.setColor(Color.argb(255, 60, 175, 60));
        deepRenderer.setChartValuesTextAlign(Align.RIGHT);
        deepRenderer.setDisplayChartValues(true);
        deepRenderer.setChartValuesTextSize(20f);
        deepRenderer.setChartValuesSpacing(5);
        chartRenderer.addSeriesRenderer(0, deepRenderer);


        // Each bar series starts with one point at x = 1, y = 0 and is replaced on the first
        // updateChart.
        chartDataset = new XYMultipleSeriesDataset();
        xySeriesDeep = new XYSeries(getString(R.string.chart_deep_sleep));
        xySeriesDeep.add(1, 0);
        xySeriesQuiet = new XYSeries(getString(R.string.chart_quiet_sleep));
        xySeriesQuiet.add(1, 0);
        chartDataset.addSeries(0, xySeriesDeep);
        chartDataset.addSeries(1, xySeriesQuiet);

        dataLine1X = new double[]{1};
        dataLine1Y = new double[]{Double.MAX_VALUE};

        line1Series = new XYSeries("line1", 0);
        for (int index = 0; index < dataLine1X.length; index++) {
            line1Series.add(dataLine1X[index], dataLine1Y[index]);
        }
        chartDataset.addSeries(line1Series);

        dataLine2X = new double[]{1};
        dataLine2Y = new double[]{Double.MAX_VALUE};

        // Scale 1 puts the hours line on the right-hand axis range that updateChart sets
        // separately.
        line2Series = new XYSeries(getString(R.string.chart_x_title_hours), 1);
        for (int index = 0; index < dataLine2X.length; index++) {
            line2Series.add(dataLine2X[index], dataLine2Y[index]);
        }
        chartDataset.addSeries(line2Series);

        // Bars draw dataset series 0 and 1 and the lines draw series 2 and 3, so updateChart must
        // re-add the series in exactly that order.
        XYCombinedChartDef[] types = new XYCombinedChartDef[] {
                new XYCombinedChartDef("Bar", 0, 1),
                new XYCombinedChartDef("Line", 2),
                new XYCombinedChartDef("Line", 3) };

        // Bar width in pixels; the bar spacing set above also shapes how the bars sit around each
        // x position.
        chartRenderer.setBarWidth(30);
        mChartView = ChartFactory.getCombinedXYChartView(getActivity(),
                chartDataset, chartRenderer, types);

        //add to view
        mLinearLayout.addView(mChartView);

        // The observer is registered before the first refresh so changes made during setup also
        // trigger a reload.
        registObserver();

        // Fills the header and startDateTime and draws the chart for the tab checked in the
        // layout; checking the month tab afterwards reaches the picker through the change listener
        // when it changes the checked button.
        updateFocusItem();
        radioGroup.check(R.id.month_view);
        return view;
    }

    /**
     * Builds picker entries from the current period back to the one containing startDateTime,
     * oldest first, capped at 1000 days, 60 months or 5 years. The loop adds an entry and stops
     * once it is at or before startDateTime, so that period is included. For example, in month
     * mode on 10 March with startDateTime at 15 January, it adds 1 March, 1 February, then 1
     * January, which is not after 15 January, and stops, giving January, February, March. With
     * startDateTime 0 only the current period is listed.
     */
    public void updateDatePickerList(int dateType) {
        int pickCount;
        centerDateList.clear();
        Calendar calendar = Calendar.getInstance();
        // Truncating to midnight lets entries compare with startDateTime, which is also a
        // midnight.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        //此处还应判断用户是否有更多数据
        switch (dateType) {

            case DAY_TYPE:
                pickCount = 1000;
                if (startDateTime != 0) {
                    for (int index = 0; index < pickCount; ++index) {
                        centerDateList.add(0, new CenterDatePicker(calendar.getTime(), CenterDatePicker.State.DAY));
                        if (calendar.getTimeInMillis() <= startDateTime) {
                            break;
                        }
                        calendar.add(Calendar.DAY_OF_MONTH, -1);
                    }
                } else {
                    centerDateList.add(0, new CenterDatePicker(calendar.getTime(), CenterDatePicker.State.DAY));
                }

                mDatePicker.setData(centerDateList);

                break;
            case MONTH_TYPE:

                pickCount = 60;
                // Month entries start on day 1, so each entry marks the start of its month.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                if (startDateTime != 0) {
                    for (int i = 0; i < pickCount; i++) {

                        centerDateList.add(0, new CenterDatePicker(calendar.getTime(), CenterDatePicker.State.MONTH));

                        if (calendar.getTimeInMillis() <= startDateTime) {
                            break;
                        }
                        calendar.add(Calendar.MONTH, -1);
                    }
                } else
                    centerDateList.add(0, new CenterDatePicker(calendar.getTime(), CenterDatePicker.State.MONTH));

                mDatePicker.setData(centerDateList);
                break;

            case YEAR_TYPE:
                pickCount = 5;
                // Year entries start on 1 January.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.MONTH, 0);
                if (startDateTime != 0) {
                    for (int index = 0; index < pickCount; ++index) {
                        centerDateList.add(0, new CenterDatePicker(calendar.getTime(), CenterDatePicker.State.YEAR));
                        if (calendar.getTimeInMillis() <= startDateTime) {
                            break;
                        }
                        calendar.add(Calendar.YEAR, -1);
                    }
                } else {
                    centerDateList.add(0, new CenterDatePicker(calendar.getTime(), CenterDatePicker.State.YEAR));
                }

                mDatePicker.setData(centerDateList);
                break;
        }
    }

    /**
     * Adds one series per title, all on the given y scale; xValues and yValues need at least as
     * many arrays as titles, and each y array at least as many values as its x array.
     */
    public void addXYSeries(XYMultipleSeriesDataset dataset, String[] titles,
                            List<double[]> xValues, List<double[]> yValues, int scale) {
        int length = titles.length;

        for (int i = 0; i < length; i++) {
            XYSeries series = new XYSeries(titles[i], scale);
            double[] xV = xValues.get(i);
            double[] yV = yValues.get(i);
            int seriesLength = xV.length;
            for (int k = 0; k < seriesLength; k++) {
                series.add(xV[k], yV[k]);
            }
            dataset.addSeries(series);
        }
    }

    /**
     * 注册数据观察者
     */
    public void registObserver(){
        // With notifyForDescendants true, changes to any URI below Sleep.CONTENT_URI also reach
        // the observer.
        getActivity().getContentResolver().registerContentObserver(Sleep.CONTENT_URI, true,mDataObserver);
    }

    /**
     * 注销数据观察者
     */
    public void unRegistObserver(){
        // Called from both onDestroyView and onDestroy, so it can run twice for one registration.
        getActivity().getContentResolver().unregisterContentObserver(mDataObserver);
    }

    public void updateFocusItem(){
        // A delayed refresh can arrive after the fragment is detached; getString and the views
        // need it attached.
        if(getActivity() == null || !isAdded())
            return;
        String valueUintStr = getString(R.string.sleep_quality_uint);
        // The selection string is built from the device id, so only that device's rows are read.
        Cursor c = HealthControl.getInstance().getDataByURI("did=" + mDid, Sleep.CONTENT_URI);
        if(c != null){
            if(c.moveToFirst()){
                int vauleOfDeep = c.getInt(c.getColumnIndex("deep"));
                int valueOfQuiet = c.getInt(c.getColumnIndex("quiet"));

                long date = c.getLong(c.getColumnIndex("datetime"));
                Calendar calendar = Calendar.getInstance();
                long duration = c.getLong(c.getColumnIndex("duration"));
                long min = 0;
                long hours = 0;
                long days = 0;
                // Example: a duration of 90,061,000 ms gives 25 whole hours and 1501 whole
                // minutes, so min = 1; days = 25 / 24 = 1 and hours = 1, and the text reads one
                // day, one hour, one minute.
                hours = duration/(millisUnit*timeUnit*timeUnit);
                min = duration/(millisUnit*timeUnit)%timeUnit;
                days = hours/dayOfHoursUnit;
                hours = hours%dayOfHoursUnit;
                Log.i("MIN", "======min=days="+days+", ==hours="+hours+", ==minutes=="+min);
                String minString = "";
                String hourString = "";
                String daysString = "";
                // Zero parts are left out, and a value of 1 uses the singular string, so 2 hours 0
                // minutes shows only the hours text.
                if(days == 0){
                    daysString = "";
                }else if(days == 1){
                    daysString = getString(R.string.day);
                }else{
                    daysString = getString(R.string.days, Long.toString(days));
                }

                if(min == 0){
                    minString = "";
                }else if(min == 1){
                    minString = getString(R.string.minute);
                }else{
                    minString = getString(R.string.minutes, Long.toString(min));
                }

                if(hours == 0){
                    hourString = "";
                }else if(hours == 1){
                    hourString = getString(R.string.hour);
                }else{
                    hourString = getString(R.string.hours, Long.toString(hours));
                }

                String hourMinStr = daysString + hourString+minString;
                String time = Util.formatDateTime(getActivity(), date, "  ");

                // The value line shows the quiet value formatted through the sleep quality unit
                // string.
                valueTxt.setText(String.format(valueUintStr, (valueOfQuiet)));
                syncDateTxt.setText(time + " " + hourMinStr);
            }else
            {
                // With no rows the header shows the no-value text and today's date.
                valueTxt.setText(R.string.item_no_value);
                syncDateTxt.setText(Util.formatDate(getActivity(), new Date().getTime()));
            }

            // The last row's datetime, or today when it is 0, is cut to midnight so it lines up
            // with the picker entries built from midnight.
            if (c.moveToLast()) {
                long sign = c.getLong(c.getColumnIndex("datetime"));
                Calendar calendar = Calendar.getInstance();


                if (sign != 0) {
                    calendar.setTimeInMillis(sign);
                }
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                sign = calendar.getTimeInMillis();
                // The picker list is rebuilt only when this day moves, so repeated refreshes with
                // the same records keep the current picker list.
                if(sign != startDateTime)
                {
                    startDateTime = sign;

                    int type = radioGroup.getCheckedRadioButtonId();

                    if (type == R.id.day_view) {
                        updateDatePickerList(DAY_TYPE);
                    } else if (type == R.id.month_view) {
                        updateDatePickerList(MONTH_TYPE);
                    } else if (type == R.id.year_view) {
                        updateDatePickerList(YEAR_TYPE);
                    }
                }

            }
            else
            {
                // No rows: startDateTime drops back to 0 and the list shrinks to the current
                // period, rebuilding only if it was set before.
                if (startDateTime != 0) {
                    startDateTime = 0;


                    int type = radioGroup.getCheckedRadioButtonId();

                    if (type == R.id.day_view) {
                        updateDatePickerList(DAY_TYPE);
                    } else if (type == R.id.month_view) {
                        updateDatePickerList(MONTH_TYPE);
                    } else if (type == R.id.year_view) {
                        updateDatePickerList(YEAR_TYPE);
                    }
                } else {
                    startDateTime = 0;
                }
            }
            // When the query returns null the header and startDateTime keep their old values, but
            // the chart is still redrawn below.
            c.close();
        }

        updateChart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HealthDayLog.i(TAG, "onCreate ======>");
    }

    @Override
    public void onResume() {
        // Reloads each time the fragment resumes, so changes made in other screens show up.
        updateFocusItem();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        unRegistObserver();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        HealthDayLog.d(TAG, "-->onDestroy");
        super.onDestroy();
        // Unregisters again after the base class has finished destroying.
        unRegistObserver();
    }

    private void showShareConfirm(){
        // The chart is captured as it is currently drawn and previewed in the dialog before
        // anything is saved.
        final Bitmap bitmap = mChartView.toBitmap();

        View shareView = View.inflate(getActivity(), R.layout.image_layout, null);
        ((ImageView)shareView.findViewById(R.id.health_share_image)).setImageBitmap(bitmap);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.share_file);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The image is written only on OK; when saving yields null nothing is shared.
                File file = Util.saveImage(bitmap);
                if(file != null)
                {
                    shareFile(file);
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setView(shareView);
        AlertDialog shareDialog = builder.create();
        shareDialog.show();
    }


    private void shareFile(File file)
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        // The image is passed to the receiving app as a file Uri to the saved copy.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        try
        {
            startActivity(Intent.createChooser(intent, getString(R.string.send_file)));
        }
        catch (ActivityNotFoundException e)
        {
            // When no app can take the share, the failure is only logged.
            HealthDayLog.e(TAG, "Cannot find any activity", e);
        }
    }

    /**
     * Queries this device's records from mUsedate to one day, one year or, for the month tab and
     * any other case, one month later, and rebuilds all four series. For example, with the month
     * tab and mUsedate on 1 March the range ends on 1 April.
     */
    private void updateChart() {

        // The query spans the selected day, month or year.

        Calendar cal = Calendar.getInstance();
        cal.setTime(mUsedate);
        long startTime = cal.getTimeInMillis();
        int type = radioGroup.getCheckedRadioButtonId();
        if (type == R.id.day_view) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
        } else if (type == R.id.year_view) {
            cal.add(Calendar.YEAR, 1);
        } else {
            cal.add(Calendar.MONTH, 1);
        }
        long endTime = cal.getTimeInMillis();

        mCursor = HealthControl.getInstance().getDataByURI(mDid, startTime, endTime, Sleep.CONTENT_URI);

        // Every series leaves the dataset and the labels are dropped, so each branch below re-adds
        // four series in the order that the chart types expect.
        chartDataset.clear();
        xySeriesDeep.clear();
        xySeriesQuiet.clear();
        chartRenderer.clearXTextLabels();

        if (mCursor != null) {

            double dataMax = 0;
            double hourMax = 0;
            int count = mCursor.getCount();

            double[] xValue = new double[count];
            double[] yHour = new double[count];
            for (int j = 0; j < count; j ++) {
                // x positions 5, 6, 7 and so on, the same offset as BAR_NULL, so each hours point
                // sits over its bars.
                xValue[j] = j+5;
            }
            String[] dateText = new String[count];
            int index= 0;
            // Starts from before the first row, so each row is read once and index runs from 0 to
            // count - 1.
            while (mCursor.moveToNext()) {
                int deep = mCursor.getInt(mCursor.getColumnIndex("deep"));
                int quiet = mCursor.getInt(mCursor.getColumnIndex("quiet"));
                long date = mCursor.getLong(mCursor.getColumnIndex("datetime"));
                long time = mCursor.getLong(mCursor.getColumnIndex("duration"));
                // Milliseconds to hours: 27,000,000 ms gives 7.5.
                double sumHours = time / 3.6E6;
                if (hourMax < sumHours) {
                    hourMax = sumHours;
                }
                yHour[index] = sumHours;
                xySeriesDeep.add(index+BAR_NULL, deep);
                xySeriesQuiet.add(index+BAR_NULL, quiet);
                dateText[index] = (Util.formatDateTime(new Date(date), "MM-dd\nHH:mm"));
                index ++;
            }
            chartDataset.addSeries(0, xySeriesDeep);
            chartDataset.addSeries(1, xySeriesQuiet);
            chartDataset.addSeries(line1Series);
            line2Series.clear();
            for (int k = 0; k < count; k++) {
                line2Series.add(xValue[k], yHour[k]);
            }
            chartDataset.addSeries(line2Series);

            double yMax;
            // The hours axis is 0 to 16 unless some record reaches 16 hours, then 0 to 24.
            if (hourMax < 16) {
                yMax = 16;
            } else {
                yMax = 24;
            }

            dataMax = mCursor.getCount();
            // Shows the last eight slots: with 20 records the bars sit at x 5 to 24 and the window
            // 17 to 25 shows records 12 to 19.
            double xMin = dataMax-8  + BAR_NULL;
            double xMax = dataMax + BAR_NULL;
            Log.i("TAG", "======xMax===="+dataMax);
            // With two records or fewer a fixed 0 to 8 window is used and every bar is visible.
            if (dataMax <= 2) {
                chartRenderer.setRange(new double[] { 0, 8, 0, 110 });
                chartRenderer.setRange(new double[] { 0, 8, 0, yMax }, 1);
            } else {
                chartRenderer.setRange(new double[] { xMin, xMax, 0, 110 });
                chartRenderer.setRange(new double[] { xMin, xMax, 0, yMax }, 1);
            }
            chartRenderer.clearXTextLabels();
            for (int i = 0; i < count; i ++) {
                chartRenderer.addXTextLabel(i+BAR_NULL, dateText[i]);
            }
            // Panning can run from x 0 to 10 past the record count and y up to 120 on scale 0.
            chartRenderer.setPanLimits(new double[]{0, dataMax + 10, 0, 120});

            mCursor.close();
        } else {
            // The series were cleared above, so the deep and quiet series stay empty. line1Series
            // still holds its placeholder point and line2Series still holds its points from the
            // previous run.
            chartDataset.addSeries(xySeriesDeep);
            chartDataset.addSeries(xySeriesQuiet);
            chartDataset.addSeries(line1Series);
            chartDataset.addSeries(line2Series);
        }

        // repaint redraws the chart from the updated dataset and renderer; invalidate then asks
        // the view itself to redraw.
        mChartView.repaint();
        mChartView.invalidate();

    }

}
