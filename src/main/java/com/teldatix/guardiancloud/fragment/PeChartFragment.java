/*
 * Shows one device's step data as a summary of the latest record plus a bar chart of steps per
 * half hour, per day of a month or per month of a year, picked with a radio tab and a date picker.
 * onCreateView builds the views and a single achartengine series and renderer, which updateChart
 * clears and refills whenever the selected date, the tab or the data changes. updateStepItem reads
 * the device's step rows, fills the summary, derives startDateTime from the last row, rebuilds the
 * picker list when that bound moves, and then redraws the chart. A content observer on the
 * step-count URI funnels change notifications through a Handler, so a burst of changes causes one
 * refresh a second after the last change. The share menu renders the chart to a bitmap, saves it
 * and sends it through a chooser.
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
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.teldatix.custom.view.CenterDatePicker;
import com.teldatix.custom.view.CenterDatePickerView;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.PeListActivity;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.bean.WSettings;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.healthdb.HealthSettings;
import com.teldatix.guardiancloud.service.HealthDayService;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class PeChartFragment extends Fragment {

    private static final String TAG = "PeChartFragment";
    TextView stepValueTxt;
    TextView stepDistanceTxt;
    TextView stepCaloriesTxt;
    TextView stepAimTxt;
    TextView stepSyncDateTxt;
    GraphicalView mChartView;
    LinearLayout stepLayout;
    /**
     * Holds the single step series; updateChart clears the dataset and re-adds xySeriesStep on
     * every redraw, so the chart view built once in onCreateView keeps showing current points.
     */
    private XYMultipleSeriesDataset chartDataset;
    private XYMultipleSeriesRenderer chartRenderer;
    XYSeries xySeriesStep;
    XYSeriesRenderer stepRenderer;

    /**
     * Picker entries for the checked tab, ordered oldest first; rebuilt in place by
     * updateDatePickerList and handed to mDatePicker.
     */
    List<CenterDatePicker> centerDateList;
    CenterDatePickerView mDatePicker;
    /**
     * Selected date that updateChart reads; mMonth is the 0-based Calendar month, and all three
     * start at today.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * Result of the latest chart query in updateChart; closed there once its rows are drawn. The
     * cursor in updateStepItem is a local that shadows this field.
     */
    Cursor mCursor;
    /**
     * Message code for the debounced refresh posted by mStepObserver and handled by mHandler.
     */
    private static final int DATA_ONCHANGE = 4;

    TextView mListBtn;
    TextView mShareBtn;
    RadioGroup radioGroup;
    /**
     * Tab kinds passed to updateDatePickerList; they map to the day, month and year radio buttons.
     */
    private static final int DAY_TYPE = 1;
    private static final int MONTH_TYPE = 2;
    private static final int YEAR_TYPE = 3;

    /**
     * Device id from the fragment arguments, 0 when absent; it filters every step and settings
     * query and is passed on to the list screen.
     */
    int mDid;
    /**
     * Midnight of the step row that updateStepItem reads last, or 0 when there are no rows; it is
     * the lower bound of the picker lists.
     */
    long startDateTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments Bundle.
        Bundle arg = getArguments();
        mDid = arg.getInt("DEV_DID", 0);
        View v = inflater.inflate(R.layout.fragment_chart_pe, null);

        stepSyncDateTxt = (TextView) v.findViewById(R.id.sport_step_sync_date);
        stepAimTxt = (TextView) v.findViewById(R.id.sport_step_aim);
        stepValueTxt = (TextView) v.findViewById(R.id.sport_step_count);
        stepCaloriesTxt = (TextView) v.findViewById(R.id.sport_step_calories);
        stepDistanceTxt = (TextView) v.findViewById(R.id.sport_step_distance);

        stepLayout = (LinearLayout) v.findViewById(R.id.sport_steps_layout);

        mListBtn = (TextView) v.findViewById(R.id.list_menu);
        // Opens the list screen for the same device by passing mDid under the same DEV_DID key
        // this fragment reads.
        mListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), PeListActivity.class);
                intent.putExtra("DEV_DID", mDid);
                startActivity(intent);
            }
        });

        mShareBtn = (TextView) v.findViewById(R.id.share_menu);
        mShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareConfirm();
            }
        });

        // Defaults the selection to today so the first chart drawn shows the current period.
        Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);

        mDatePicker = (CenterDatePickerView) v.findViewById(R.id.date_picker);
        centerDateList = new ArrayList<>();
        // Each branch copies the picked date into mYear, mMonth and mDay and redraws; updateChart
        // then uses only the fields the checked tab needs, such as year and month for the month
        // tab.
        mDatePicker.setOnSelectListener(new CenterDatePickerView.onSelectListener() {
            @Override
            public void onSelect(CenterDatePicker centerDate) {
                if (centerDate.getState() == CenterDatePicker.State.DAY) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(centerDate.mDate);
                    mYear = cal.get(Calendar.YEAR);
                    mMonth = cal.get(Calendar.MONTH);
                    mDay = cal.get(Calendar.DAY_OF_MONTH);
                    updateChart();
                } else if (centerDate.getState() == CenterDatePicker.State.MONTH) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(centerDate.mDate);
                    mYear = cal.get(Calendar.YEAR);
                    mMonth = cal.get(Calendar.MONTH);
                    mDay = cal.get(Calendar.DAY_OF_MONTH);
                    updateChart();
                } else if (centerDate.getState() == CenterDatePicker.State.YEAR) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(centerDate.mDate);
                    mYear = cal.get(Calendar.YEAR);
                    mMonth = cal.get(Calendar.MONTH);
                    mDay = cal.get(Calendar.DAY_OF_MONTH);
                    updateChart();
                }
            }
        });

        // Switching tabs only rebuilds the picker list; the chart is redrawn when a date is
        // selected.
        radioGroup = (RadioGroup) v.findViewById(R.id.rg_tab);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.day_view) {
                    updateDatePickerList(DAY_TYPE);
                } else if (checkedId == R.id.month_view) {
                    updateDatePickerList(MONTH_TYPE);
                } else if (checkedId == R.id.year_view) {
                    updateDatePickerList(YEAR_TYPE);
                }
            }
        });

        // One series and one renderer are created here and reused by every redraw; updateChart
        // fetches the renderer back by index 0, so it must stay the first one added.
        chartRenderer = new XYMultipleSeriesRenderer();
        chartDataset = new XYMultipleSeriesDataset();
        xySeriesStep = new XYSeries("Step");
        chartDataset.addSeries(xySeriesStep);
        stepRenderer = new XYSeriesRenderer();
        stepRenderer.setColor(0xff00c0ff);
        stepRenderer.setDisplayChartValues(true);
        stepRenderer.setChartValuesSpacing(5);
        stepRenderer.setChartValuesTextSize(20);
        stepRenderer.setChartValuesTextAlign(Paint.Align.CENTER);
        stepRenderer.setShowLegendItem(false);
        chartRenderer.addSeriesRenderer(stepRenderer);
        ChartSettings(chartRenderer);
        // A stacked bar chart with a single series draws plain bars.
        mChartView = ChartFactory.getBarChartView(getActivity(), chartDataset, chartRenderer, BarChart.Type.STACKED);
        stepLayout.addView(mChartView);

        // Order matters: the observer is registered, then updateStepItem sets startDateTime and
        // draws, then checking the month tab fires the listener that builds the month picker list
        // from that bound.
        registObserver();
        updateStepItem();
        radioGroup.check(R.id.month_view);
        return v;
    }

    /**
     * Builds the picker entries by stepping back from today's midnight (first of the month for
     * months, January 1 for years) and inserting each at the front. It stops at the first entry
     * not after startDateTime or at the size cap, so the list runs oldest to newest. Example:
     * startDateTime is March 15 and today is in May; May 1 and April 1 are later, March 1 is not,
     * which gives [Mar, Apr, May].
     */
    public void updateDatePickerList(int type) {
        centerDateList.clear();
        // Time fields are zeroed so the entries compare against startDateTime, which is also a
        // midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        int size = 0;

        switch (type) {
            case DAY_TYPE:
                // At most 1000 days back; with no data (startDateTime 0) the list holds only
                // today.
                size = 1000;
                if (startDateTime != 0) {
                    for (int i = 0; i < size; ++i) {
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
                // At most 60 months back; the anchor is the first of the current month.
                size = 60;
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                if (startDateTime != 0) {
                    for (int i = 0; i < size; ++i) {
                        centerDateList.add(0, new CenterDatePicker(calendar.getTime(), CenterDatePicker.State.MONTH));
                        if (calendar.getTimeInMillis() <= startDateTime) {
                            break;
                        }
                        calendar.add(Calendar.MONTH, -1);
                    }
                } else {
                    centerDateList.add(0, new CenterDatePicker(calendar.getTime(), CenterDatePicker.State.MONTH));
                }
                mDatePicker.setData(centerDateList);
                break;
            case YEAR_TYPE:
                // At most 5 years back; the anchor is January 1 of the current year.
                size = 5;
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.MONTH, 0);
                if (startDateTime != 0) {
                    for (int i = 0; i < size; ++i) {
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
     * Notifications for descendant URIs are also delivered because notifyForDescendants is true.
     */
    public void registObserver() {
        getActivity().getContentResolver().registerContentObserver(HealthSettings.StepCount.CONTENT_URI, true, mStepObserver);
    }

    public void unRegistObserver() {
        getActivity().getContentResolver().unregisterContentObserver(mStepObserver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.teldatix.guardiancloud.HealthDayLog.i(TAG, "onCreate ======>");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Unregisters while the activity is still reachable through getActivity().
     */
    @Override
    public void onDestroyView() {
        unRegistObserver();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        HealthDayLog.d(TAG, "-->onDestroy");
        super.onDestroy();
        unRegistObserver();
    }

    /**
     * Refreshes the summary texts and the picker bound from the database, then redraws the chart.
     * It returns early when detached, because getString and getActivity need an attached fragment.
     */
    public void updateStepItem() {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        String str = getString(R.string.sport_step_aim_txt);
        String strDis = getString(R.string.sport_step_distance_txt);
        String strCal = getString(R.string.sport_step_calories_txt);
        // Goal source, in order: the service's current settings when they belong to mDid, then the
        // device's stored settings row, then Util.getStepAim(). If the stored-settings cursor is
        // non-null but empty, the goal text is left unchanged.
        WSettings settings = null;
        HealthDayService service = HealthDayService.getInstance();
        if (service != null) {
            settings = service.getCurrentWSettings();
        }
        if (settings != null) {
            if (settings.getDid() == mDid) {
                String sAim = String.format(str, settings.getPeGoal());
                stepAimTxt.setText(sAim);
            } else {
                Cursor mWSettingCursor = HealthControl.getInstance().queryWSettingsByDevId(mDid);
                if (mWSettingCursor != null) {
                    if (mWSettingCursor.moveToFirst()) {
                        WSettings wSettings = new WSettings(mWSettingCursor);
                        String sAim = String.format(str, wSettings.getPeGoal());
                        stepAimTxt.setText(sAim);
                    }
                    mWSettingCursor.close();
                } else {
                    String sAim = String.format(str, Util.getStepAim());
                    stepAimTxt.setText(sAim);
                }
            }
        } else {
            String sAim = String.format(str, Util.getStepAim());
            stepAimTxt.setText(sAim);
        }

        // The device id is inlined into the selection string; the first row supplies the displayed
        // totals and the last row supplies the picker bound.
        Cursor mCursor = HealthControl.getInstance().getDataByURI("did='" + mDid + "'", HealthSettings.StepCount.CONTENT_URI);
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                long value = mCursor.getLong(mCursor.getColumnIndex("stepcount"));
                float distance = mCursor.getFloat(mCursor.getColumnIndex("distance"));
                float calories = mCursor.getFloat(mCursor.getColumnIndex("calories"));
                long datetime = mCursor.getLong(mCursor.getColumnIndex("datetime"));
                stepValueTxt.setText(value + "");
                // Distance and calories are first rounded to two decimals as text, then placed
                // into the localized templates.
                String sDis = String.format(strDis, String.format("%.2f", distance));
                stepDistanceTxt.setText(sDis);
                String sCal = String.format(strCal, String.format("%.2f", calories));
                stepCaloriesTxt.setText(sCal);
                stepSyncDateTxt.setText(Util.formatDate(getActivity(), datetime));
            } else {
                stepValueTxt.setText("0");
                String sDis = String.format(strDis, 0);
                stepDistanceTxt.setText(sDis);
                String sCal = String.format(strCal, 0);
                stepCaloriesTxt.setText(sCal);
                stepSyncDateTxt.setText(Util.formatDate(getActivity(), new Date().getTime()));
            }
            // moveToLast fails only when the cursor is empty, so the else branch is the no-data
            // case.
            if (mCursor.moveToLast()) {
                long dateTime = mCursor.getLong(mCursor.getColumnIndex("datetime"));
                Calendar cal = Calendar.getInstance();
                // A datetime of 0 falls back to today; in both cases the value is truncated to
                // midnight to match the picker entries.
                if (dateTime != 0) {
                    cal.setTimeInMillis(dateTime);
                }
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                dateTime = cal.getTimeInMillis();
                // The picker list is rebuilt only when the bound actually moves, so routine data
                // refreshes keep the user's position in the list.
                if(dateTime != startDateTime) {
                    startDateTime = dateTime;
                    int checkId = radioGroup.getCheckedRadioButtonId();
                    if (checkId == R.id.day_view) {
                        updateDatePickerList(DAY_TYPE);
                    } else if (checkId == R.id.month_view) {
                        updateDatePickerList(MONTH_TYPE);
                    } else if (checkId == R.id.year_view) {
                        updateDatePickerList(YEAR_TYPE);
                    }
                }
            } else {
                // On losing all rows the bound returns to 0, and the list shrinks to the current
                // period if it was previously larger.
                if (startDateTime != 0) {
                    startDateTime = 0;
                    int checkId = radioGroup.getCheckedRadioButtonId();
                    if (checkId == R.id.day_view) {
                        updateDatePickerList(DAY_TYPE);
                    } else if (checkId == R.id.month_view) {
                        updateDatePickerList(MONTH_TYPE);
                    } else if (checkId == R.id.year_view) {
                        updateDatePickerList(YEAR_TYPE);
                    }
                } else {
                    startDateTime = 0;
                }
            }
            mCursor.close();
        }

        // The chart is redrawn on every call, even when the picker list was not rebuilt.
        updateChart();
    }

    /**
     * The Handler is created with the thread that constructs the fragment. removeMessages drops
     * any pending refresh, so repeated changes within a second collapse into a single
     * updateStepItem call one second after the last change.
     */
    private final ContentObserver mStepObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            mHandler.removeMessages(DATA_ONCHANGE);
            mHandler.sendEmptyMessageDelayed(DATA_ONCHANGE, 1000);
        }
    };

    /**
     * Runs the debounced refresh on the thread that created this Handler, which is needed because
     * updateStepItem touches views.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DATA_ONCHANGE:
                    updateStepItem();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Shows a preview of the current chart; on OK the bitmap is saved and shared, and if saving
     * returns null nothing happens.
     */
    private void showShareConfirm() {
        final Bitmap bitmap = mChartView.toBitmap();
        View view = View.inflate(getActivity(), R.layout.image_layout, null);
        ((ImageView) view.findViewById(R.id.health_share_image)).setImageBitmap(bitmap);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.share_file);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                File file = Util.saveImage(bitmap);
                if (file != null) {
                    shareFile(file);
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setView(view);
        builder.create().show();
    }

    /**
     * Sends the saved image through a chooser as a file Uri; if no app can handle it, the error is
     * logged instead of crashing.
     */
    private void shareFile(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.send_file)));
        } catch (ActivityNotFoundException ex) {
            HealthDayLog.e(TAG, "Cannot find any activity", ex);
        }
    }

    /**
     * Rebuilds the series for the checked tab from the step rows of the selected period. It sets
     * the axis range, labels and panning for that tab and repaints the view. When no tab is
     * checked, both flags stay false and the day layout is used.
     */
    private void updateChart() {
        int checkId = radioGroup.getCheckedRadioButtonId();
        boolean isMonth = false;
        boolean isYear = false;
        if (checkId == R.id.month_view) {
            isMonth = true;
        }
        if (checkId == R.id.year_view) {
            isYear = true;
        }
        Calendar calendar = Calendar.getInstance();
        // lastDay is today's day of month when the selected month is the current one, else 1; the
        // month view uses it to scroll near today.
        int lastDay = 1;
        if (calendar.get(Calendar.YEAR) == mYear
                && calendar.get(Calendar.MONTH) == mMonth) {
            lastDay = calendar.get(Calendar.DAY_OF_MONTH);
        }

        // Builds the start of the period: the selected day for the day tab, the first of the month
        // for the month tab, and January 1 for the year tab, all at midnight.
        calendar.set(Calendar.YEAR, mYear);
        calendar.set(Calendar.MONTH, mMonth);
        if (isMonth) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        } else if (isYear) {

            calendar.set(Calendar.MONTH, 0);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        } else {
            calendar.set(Calendar.DAY_OF_MONTH, mDay);
        }
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.clear(Calendar.SECOND);
        calendar.set(Calendar.MILLISECOND, 0);
        long fromTime = calendar.getTimeInMillis();
        // The day count of the start month; only the month view uses it, as the number of bars.
        int size = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (isMonth) {
            calendar.add(Calendar.MONTH, 1);
            long toTime = calendar.getTimeInMillis();
            // Month and year views read daily rows filtered on daystep>0; the day view reads rows
            // filtered on hourstep>0. Each range is half-open, running from fromTime to the same
            // start advanced by one period.
            mCursor = HealthControl.getInstance().getStepDataByURI(fromTime, toTime, "daystep>0 and did=" + mDid);
        } else if (isYear) {
            calendar.add(Calendar.YEAR, 1);
            long toTime = calendar.getTimeInMillis();
            Log.i("StepChart", "fromDate=" + new Date(fromTime) + ", toDate=" + new Date(toTime));
            mCursor = HealthControl.getInstance().getStepDataByURI(fromTime, toTime, "daystep>0 and did=" + mDid);
        } else {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            long toTime = calendar.getTimeInMillis();
            mCursor = HealthControl.getInstance().getStepDataByURI(fromTime, toTime, "hourstep>0 and did=" + mDid);
        }

        // The dataset, points and labels are all cleared first, so nothing from the previous tab
        // or period survives, even when the query returns null.
        chartDataset.clear();
        xySeriesStep.clear();
        chartRenderer.clearXTextLabels();
        if (isMonth) {
            // One zero bar per day with labels 1..size, so days without rows still take up a slot.
            for (int i = 0; i < size; ++i) {
                xySeriesStep.add(i, 0);
                chartRenderer.addXTextLabel(i, i + 1 + "");
            }
            Calendar cal = Calendar.getInstance();
            if (mCursor != null) {
                int maxStep = 8000;
                while (mCursor.moveToNext()) {
                    int value = mCursor.getInt(mCursor.getColumnIndex("stepcount"));
                    cal.setTimeInMillis(mCursor.getLong(mCursor.getColumnIndex("datetime")));
                    int day = cal.get(Calendar.DAY_OF_MONTH);
                    // remove works by position; since the zero-filled points sit in x order,
                    // position day-1 is the bar for that day. A later row for the same day
                    // replaces an earlier one instead of adding to it.
                    xySeriesStep.remove(day - 1);
                    xySeriesStep.add(day - 1, day - 1, value);
                    if (maxStep < value) {
                        maxStep = value;
                    }
                }
                chartDataset.addSeries(xySeriesStep);
                // The x window is 9 units wide. The y top is 8000 unless a day beats it; for
                // example, a best day of 12000 gives a top of 13000.
                double[] range = {-1, 8, 0, maxStep > 8000 ? maxStep + 1000 : 8000};
                // Scrolls so today sits near the middle of the window: with lastDay 10 the window
                // runs from 5 to 14. From day 28 on it shows the month's end, and days 1 to 3 (or
                // other months, where lastDay is 1) keep the start.
                if (lastDay >= 4 && lastDay <= 27) {
                    range[0] = lastDay - 5;
                    range[1] = lastDay + 4;
                } else if (lastDay >= 28) {
                    range[0] = 23;
                    range[1] = 32;
                }
                stepRenderer = (XYSeriesRenderer) chartRenderer.getSeriesRendererAt(0);
                stepRenderer.setDisplayChartValues(true);
                if (isAdded()) {
                    chartRenderer.setXTitle(getString(R.string.chart_x_title_days));
                }
                chartRenderer.setBarSpacing(0.5);
                chartRenderer.setRange(range);
                chartRenderer.setShowTickMarks(true);
                chartRenderer.setPanEnabled(true);
                // Panning is allowed across all days, up to 15000 or the best day plus 2000,
                // whichever is larger.
                chartRenderer.setPanLimits(new double[]{-1, 32, 0, maxStep > 15000 ? maxStep + 2000 : 15000});
                mCursor.close();
            } else {
                chartDataset.addSeries(xySeriesStep);
            }
        }else if (isYear) {
            // Twelve zero bars labelled 1 to 12, with index equal to the 0-based Calendar month.
            for (int i = 0; i < 12; ++i) {
                xySeriesStep.add(i, 0);
                chartRenderer.addXTextLabel(i, i + 1 + "");
            }
            Calendar cal = Calendar.getInstance();
            if (mCursor != null) {
                int maxStep = 18000;
                int month = 0;
                // Running total for the month being read; the per-month sums are correct only when
                // rows of a month arrive consecutively.
                int stepCount = 0;

                // Sum the daily rows into one bar per month
                while (mCursor.moveToNext()) {
                    int value = mCursor.getInt(mCursor.getColumnIndex("stepcount"));
                    cal.setTimeInMillis(mCursor.getLong(mCursor.getColumnIndex("datetime")));
                    int mon = cal.get(Calendar.MONTH);
                    Log.i("StepChart", "mon=" + mon + ", step=" + value + ", monthIndex" + month + ", monthCount=" + stepCount);
                    // A new month restarts the total at this row's value, and the same month adds
                    // to it. Example: January rows 3000 and 4000 give 7000, then a February row of
                    // 5000 starts a new total of 5000.
                    if (mon != month) {
                        month = mon;
                        stepCount = value;
                    } else {
                        stepCount += value;
                    }
                    if (maxStep < stepCount) {
                        maxStep = stepCount;
                    }
                    // The bar is rewritten after every row, so it ends holding the month's last
                    // running total.
                    xySeriesStep.remove(month);
                    xySeriesStep.add(month, month, stepCount);

                }

                chartDataset.addSeries(xySeriesStep);
                // maxStep tracks the largest monthly total; above 18000 the top gets 20% headroom,
                // for example 60000 becomes 72000.
                double[] range = {-1, 12, 0, maxStep > 18000 ? maxStep + maxStep / 5 : 18000};

                stepRenderer = (XYSeriesRenderer) chartRenderer.getSeriesRendererAt(0);
                stepRenderer.setDisplayChartValues(true);
                if (isAdded()) {
                    chartRenderer.setXTitle(getString(R.string.chart_x_title_month));
                }
                chartRenderer.setBarSpacing(0.5);
                chartRenderer.setRange(range);
                chartRenderer.setShowTickMarks(true);
                chartRenderer.setPanEnabled(false);
                mCursor.close();
            } else {
                chartDataset.addSeries(xySeriesStep);
            }
        } else {

            // One bar per half hour
            size = 24 * 2;
            // 48 half-hour slots; even slots carry the hour label ((i+1)/2 gives 0 for slot 0 and
            // 1 for slot 2), and odd slots stay blank.
            for (int i = 0; i < size; ++i) {
                xySeriesStep.add(i, 0);
                if (i % 2 == 0) {
                    chartRenderer.addXTextLabel(i, "" + (i + 1) / 2);
                } else {
                    chartRenderer.addXTextLabel(i, "");
                }
            }
            Calendar cal = Calendar.getInstance();
            if (mCursor != null) {
                int maxStep = 100;
                while (mCursor.moveToNext()) {
                    int value = mCursor.getInt(mCursor.getColumnIndex("hourstep"));
                    cal.setTimeInMillis(mCursor.getLong(mCursor.getColumnIndex("datetime")));
                    // Minutes above 30 go to the second half-hour slot. For example, 14:45 maps to
                    // 29, while 14:30 stays at 28.
                    int index = cal.get(Calendar.HOUR_OF_DAY) * 2 + (cal.get(Calendar.MINUTE) > 30 ? 1 : 0);
                    xySeriesStep.remove(index);
                    xySeriesStep.add(index, index, value);
                    // When a value tops the current maximum, the axis top becomes that value plus
                    // 100. For example, 250 sets 350, and a later 300 leaves it at 350.
                    if (maxStep < value) {
                        maxStep = value + 100;
                    }
                }
                chartDataset.addSeries(xySeriesStep);
                // Values are hidden in this view because 48 bars are too narrow for labels; the y
                // axis starts from a top of at least 100.
                double[] range = {-1, 48, 0, maxStep};
                stepRenderer = (XYSeriesRenderer) chartRenderer.getSeriesRendererAt(0);
                stepRenderer.setDisplayChartValues(false);
                if (isAdded()) {
                    chartRenderer.setXTitle(getString(R.string.chart_x_title_hours));
                }
                chartRenderer.setBarSpacing(0.1);
                chartRenderer.setRange(range);
                chartRenderer.setShowTickMarks(false);
                chartRenderer.setPanEnabled(false);
                mCursor.close();
            } else {
                chartDataset.addSeries(xySeriesStep);
            }
        }

        // Redraws the existing view with the refilled dataset and renderer.
        mChartView.repaint();
        mChartView.invalidate();
    }

    /**
     * Base renderer setup applied once before the view is created; updateChart later overrides the
     * range, pan and titles per tab.
     */
    private void ChartSettings(XYMultipleSeriesRenderer renderer) {
        double[] range = {24, 32, 0, 8000};
        // Margins follow the renderer's order of top, left, bottom, right: 15sp (converted to
        // pixels) top and bottom, and 10 pixels at the sides.
        int[] margins = {Util.sp2px(getActivity(), 15), 10, Util.sp2px(getActivity(), 15), 10};
        renderer.setRange(range);
        renderer.setMargins(margins);
        renderer.setMarginsColor(Color.WHITE);
        renderer.setBackgroundColor(Color.WHITE);
        renderer.setApplyBackgroundColor(true);
        renderer.setXLabelsColor(Color.BLACK);
        renderer.setYLabelsColor(0, Color.BLACK);
        // Automatic x labels are turned off, so only the text labels added in updateChart appear
        // on the x axis.
        renderer.setXLabels(0);
        renderer.setYLabels(12);
        renderer.setXLabelsAlign(Paint.Align.CENTER);
        renderer.setYLabelsAlign(Paint.Align.LEFT);
        renderer.setShowGrid(true);
        renderer.setShowAxes(true);
        renderer.setZoomEnabled(false, false);
        renderer.setLabelsTextSize(Util.sp2px(getActivity(), 10));
        renderer.setAxisTitleTextSize(Util.sp2px(getActivity(), 10));
        renderer.clearXTextLabels();
        renderer.setYTitle(getString(R.string.sport_step_count_item_txt));
        renderer.setAxesColor(Color.LTGRAY);
        renderer.setLabelsColor(Color.DKGRAY);
        renderer.setPanLimits(new double[]{-1, 32, 0, 15000});
        renderer.setPanEnabled(true);
    }
}
