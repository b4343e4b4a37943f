/*
 * Shows a weight chart for one device, with the newest reading and its time above it. Readings
 * come from the BodyWth content URI: HealthControl supplies a cursor for the text, and ChartHelper
 * draws the chart on the renderer that ChartSettings configures. The day/month/year tabs rebuild a
 * date picker that runs back from today to startDateTime. Picking a date sets the chart state, its
 * axis window and its label format, then redraws. Panning the chart moves the picker's selection,
 * and data changes re-run updateFocusItem, which refreshes the text and startDateTime and redraws.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.teldatix.custom.view.CenterDatePicker;
import com.teldatix.custom.view.CenterDatePickerView;
import com.teldatix.guardiancloud.ChartHelper;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.WthListActivity;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.healthdb.HealthSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class WeightChartFragment extends Fragment {

    private final static String TAG = "WeightChartFragment";

    RadioGroup radioGroup;
    LinearLayout mLinearLayout;
    TextView syncDateTxt;
    TextView valueTxt;
    TextView mListBtn;
    TextView mShareBtn;
    /**
     * Device id read from the "DEV_DID" argument, defaulting to 0. It filters the cursor query
     * ("did=" + mDid) and is passed on to ChartHelper and to the list screen.
     */
    int mDid;

    CenterDatePickerView mDatePicker;
    List<CenterDatePicker> centerDateList;

    /**
     * Taken from mChartHelper and changed in place by both ChartSettings overloads, so changes
     * show on the next updateGraphicalView.
     */
    private XYMultipleSeriesRenderer chartRenderer;
    ChartHelper mChartHelper;
    /**
     * Tab types understood only by updateDatePickerList; they are separate from ChartHelper.State
     * and CenterDatePicker.State.
     */
    private static final int DAY_TYPE = 1;
    private static final int MONTH_TYPE = 2;
    private static final int YEAR_TYPE = 3;
    /**
     * Local midnight of the datetime in the cursor's last row, or 0 when there is no row. It sets
     * how far back the picker list reaches and the left pan limit in ChartSettings.
     */
    long startDateTime = 0;

    /**
     * Message code that makes mHandler call updateFocusItem; onDestroy removes any still queued.
     */
    private static final int DATA_ONCHANGE = 4;

    /**
     * The Handler binds onChange to the looper of the thread that builds the fragment, so
     * updateFocusItem touches the views on that thread.
     */
    private final ContentObserver mDataObserver = new ContentObserver(new Handler()) {
        public void onChange(boolean selfChange) {
            updateFocusItem();
        }
    };

    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case DATA_ONCHANGE:
                    updateFocusItem();
                    break;
            }

            super.handleMessage(msg);
        };
    };

    /**
     * Needs an arguments bundle, since getInt is called on it directly. mChartHelper must exist
     * before the first ChartSettings call, because ChartSettings branches on
     * mChartHelper.getState().
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        mDid = bundle.getInt("DEV_DID", 0);
        View view = inflater.inflate(R.layout.fragment_chart_te, null);
        ImageView tempImg = (ImageView) view.findViewById(R.id.health_temperature_image);
        tempImg.setImageResource(R.drawable.icon_main_weight);

        mChartHelper = new ChartHelper(getActivity(), mDid, getString(R.string.health_weight_item_txt),
                HealthSettings.BodyWth.CONTENT_URI);
        chartRenderer = mChartHelper.getChartRenderer();
        // First setup uses today's date and ChartHelper's starting state. startDateTime is still 0
        // here and is filled in later by updateFocusItem.
        ChartSettings(chartRenderer);
        mLinearLayout = (LinearLayout) view.findViewById(R.id.health_temperature_layout);

        mLinearLayout.addView(mChartHelper.createChartView(0.3f));
        syncDateTxt = (TextView) view.findViewById(R.id.health_temperature_item_date);
        valueTxt = (TextView) view.findViewById(R.id.health_temperature_item_temp);

        mListBtn = (TextView) view.findViewById(R.id.list_menu);
        mListBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), WthListActivity.class);
                intent.putExtra("DEV_DID", mDid);
                startActivity(intent);
            }
        });
        mShareBtn = (TextView) view.findViewById(R.id.share_menu);
        mShareBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showShareConfirm();
            }
        });

        mDatePicker = (CenterDatePickerView) view.findViewById(R.id.date_picker);
        centerDateList = new ArrayList<CenterDatePicker>();
        // setState must come before ChartSettings, which picks a day, month or year window from
        // the state. The label format matches the scale: hours and minutes for a day, day of month
        // for a month, and month number for a year.
        mDatePicker.setOnSelectListener(new CenterDatePickerView.onSelectListener() {

            @Override
            public void onSelect(CenterDatePicker centerDatePicker) {
                if (centerDatePicker.getState() == CenterDatePicker.State.DAY) {
                    mChartHelper.setState(ChartHelper.State.DAY);
                    chartRenderer.setXLabelDateFormat("HH:mm");
                } else if (centerDatePicker.getState() == CenterDatePicker.State.MONTH) {
                    mChartHelper.setState(ChartHelper.State.MONTH);
                    chartRenderer.setXLabelDateFormat("dd");
                } else if (centerDatePicker.getState() == CenterDatePicker.State.YEAR) {
                    mChartHelper.setState(ChartHelper.State.YEAR);
                    chartRenderer.setXLabelDateFormat("MM");
                }
                ChartSettings(chartRenderer, centerDatePicker.mDate);
                mChartHelper.updateGraphicalView();
            }
        });

        radioGroup = (RadioGroup) view.findViewById(R.id.rg_tab);
        // Each tab change rebuilds the whole picker list for that scale. The picker's onSelect
        // then sets the chart.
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

        // Gives the picker the middle of the visible x range, with level 1 for month, 2 for year
        // and 0 otherwise. For example, a view from midnight to the next midnight passes noon of
        // that day.
        mChartHelper.setOnLongChangeListener(new ChartHelper.onLongChangeListener() {

            @Override
            public void onLongChange(long minLong, long maxLong) {
                Log.i("ChartHelper", "=====minLong=====" + new Date(minLong));
                if (mChartHelper.getState() == ChartHelper.State.MONTH) {
                    mDatePicker.setSelectDate((minLong + maxLong) / 2, 1);

                } else if (mChartHelper.getState() == ChartHelper.State.YEAR) {
                    mDatePicker.setSelectDate((minLong + maxLong) / 2, 2);
                } else {
                    mDatePicker.setSelectDate((minLong + maxLong) / 2, 0);
                }

            }
        });

        // Registered before the day tab is checked below. Checking it fires the radio listener,
        // which builds the day list while startDateTime may still be 0, so there is only one entry
        // until onResume refreshes it.
        registObserver();

        RadioButton radioButton = (RadioButton) radioGroup.findViewById(R.id.day_view);
        radioButton.setChecked(true);

        return view;
    }

    /**
     * Builds the list oldest first by putting each entry at index 0, starting from today's local
     * midnight and stepping back. An entry is added before the test, so the list stops at the
     * first period start not later than startDateTime. The lists hold at most 1000 days, 60 months
     * or 5 years. When startDateTime is 0, only the current period is listed.
     */
    public void updateDatePickerList(int type) {
        centerDateList.clear();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        switch (type) {
            case DAY_TYPE:
                if (startDateTime != 0) {
                    // Example: if startDateTime is midnight two days ago, this adds today (later,
                    // so step back), then yesterday (later, step back), then that day (equal,
                    // stop), giving three entries.
                    for (int i = 0; i < 1000; i++) {
                        centerDateList.add(0, new CenterDatePicker(calendar.getTime(), CenterDatePicker.State.DAY));
                        if (calendar.getTimeInMillis() > startDateTime) {

                        } else {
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
                // Month entries sit on the 1st at midnight. The list ends at the month holding
                // startDateTime, because that month's 1st is the first one not later than it.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                if (startDateTime != 0) {
                    for (int i = 0; i < 60; i++) {
                        centerDateList.add(0, new CenterDatePicker(calendar.getTime(), CenterDatePicker.State.MONTH));
                        if (calendar.getTimeInMillis() > startDateTime) {

                        } else {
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
                // Year entries sit on January 1st. This loop steps back inside the if, unlike the
                // other two, but it stops at the same point.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.MONTH, 0);
                if (startDateTime != 0) {
                    for (int i = 0; i < 5; i++) {
                        centerDateList.add(0, new CenterDatePicker(calendar.getTime(), CenterDatePicker.State.YEAR));
                        if (calendar.getTimeInMillis() > startDateTime) {
                            calendar.add(Calendar.YEAR, -1);
                        } else {
                            break;
                        }
                    }
                } else {
                    centerDateList.add(0, new CenterDatePicker(calendar.getTime(), CenterDatePicker.State.YEAR));
                }

                mDatePicker.setData(centerDateList);
                break;
        }
    }

    public void registObserver() {
        // notifyForDescendants is true, so changes to any URI below CONTENT_URI also call
        // onChange.
        getActivity().getContentResolver().registerContentObserver(HealthSettings.BodyWth.CONTENT_URI, true, mDataObserver);
    }

    /**
     * Runs from both onDestroyView and onDestroy, so a second call can find the observer already
     * removed.
     */
    public void unRegistObserver() {
        getActivity().getContentResolver().unregisterContentObserver(mDataObserver);
    }

    /**
     * Returns early when the fragment has no activity or is detached, since the code below needs
     * getActivity() and the views. Both checks are evaluated because of the single |.
     */
    public void updateFocusItem() {
        if (getActivity() == null | !isAdded()) {
            return;
        }
        Cursor cursor = HealthControl.getInstance().getDataByURI("did=" + mDid, HealthSettings.BodyWth.CONTENT_URI);
        if (cursor != null) {
            // The first row supplies the displayed weight (two decimals plus a kilogram suffix)
            // and its time. With no rows, the text shows the no-value string and the current time.
            if (cursor.moveToFirst()) {
                final double valueUnit = cursor.getFloat(cursor.getColumnIndex("weight"));
                final long syncDate = cursor.getLong(cursor.getColumnIndex("datetime"));

                valueTxt.setText(String.format("%.2f", valueUnit) + "公斤");

                syncDateTxt.setText(Util.formatDateTime(getActivity(), syncDate, " "));
            } else {
                valueTxt.setText(R.string.item_no_value);

                syncDateTxt.setText(Util.formatDateTime(getActivity(), System.currentTimeMillis(), " "));
            }
            // The last row's datetime is truncated to local midnight. A datetime of 0 keeps the
            // current time instead. The picker is rebuilt for the checked tab only when this day
            // differs from startDateTime, so repeated changes on the same day skip the rebuild.
            if (cursor.moveToLast()) {
                long newTime = cursor.getLong(cursor.getColumnIndex("datetime"));
                Calendar calendar = Calendar.getInstance();
                if (newTime != 0) {
                    calendar.setTimeInMillis(newTime);
                }
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                newTime = calendar.getTimeInMillis();
                if (newTime != startDateTime) {
                    startDateTime = newTime;
                    int resId = radioGroup.getCheckedRadioButtonId();
                    if (resId == R.id.day_view) {
                        updateDatePickerList(DAY_TYPE);
                    } else if (resId == R.id.month_view) {
                        updateDatePickerList(MONTH_TYPE);
                    } else if (resId == R.id.year_view) {
                        updateDatePickerList(YEAR_TYPE);
                    }
                }

            } else {
                // With no rows, startDateTime returns to 0. The picker is rebuilt (down to the
                // single current entry) only if it held a value before.
                if (startDateTime != 0) {
                    startDateTime = 0;
                    int resId = radioGroup.getCheckedRadioButtonId();
                    if (resId == R.id.day_view) {
                        updateDatePickerList(DAY_TYPE);
                    } else if (resId == R.id.month_view) {
                        updateDatePickerList(MONTH_TYPE);
                    } else if (resId == R.id.year_view) {
                        updateDatePickerList(YEAR_TYPE);
                    }
                } else {
                    startDateTime = 0;
                }
                
            }
            cursor.close();
        }
        // Runs even when the cursor is null, so the chart always redraws.
        mChartHelper.updateGraphicalView();
    }
    
    

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HealthDayLog.i(TAG, "onCreate ======>");
    }

    @Override
    public void onResume() {
        // Also makes the first real update after onCreateView, which sets startDateTime and the
        // picker list.
        updateFocusItem();
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        // Stops callbacks once the view is gone, because updateFocusItem writes to the view
        // fields.
        unRegistObserver();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        HealthDayLog.d("WeightChartFragment", "-->onDestroy");
        super.onDestroy();
        unRegistObserver();
        // Clears queued refresh messages so updateFocusItem is not called on a destroyed fragment.
        mHandler.removeMessages(DATA_ONCHANGE);
    }

    /**
     * The bitmap is captured once, when the dialog opens, and shown as a preview. Only OK writes
     * it through Util.saveImage. A null file skips sharing, and Cancel only closes the dialog.
     */
    private void showShareConfirm() {
        final Bitmap bitmap = mChartHelper.getChartViewBitmap();
        View layout = View.inflate(getActivity(), R.layout.image_layout, null);
        ImageView imageView = (ImageView) layout.findViewById(R.id.health_share_image);
        imageView.setImageBitmap(bitmap);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.share_file);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                File shareFile = Util.saveImage(bitmap);
                if (shareFile != null) {
                    shareFile(shareFile);
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);

        builder.setView(layout);
        builder.create().show();
    }

    /**
     * Sends the saved image as a file URI in EXTRA_STREAM through a chooser. If no activity can
     * take it, the failure is only logged.
     */
    private void shareFile(File file) {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

        try {
            startActivity(Intent.createChooser(intent,
                    getString(R.string.send_file)));
        }

        catch (ActivityNotFoundException ex) {
            HealthDayLog.e(TAG, "Cannot find any activity", ex);
        }
    }

    private void ChartSettings(XYMultipleSeriesRenderer renderer) {
        // Defaults the window to today's date in the current chart state.
        ChartSettings(renderer, new Date());
    }

    /**
     * The visible x window is [dateGap[0], dateGap[1]] from the Util query for the state. min is
     * dateGap[1], and max reaches one day, 15 days or 35 days past it. Panning and zooming are
     * then kept between the earlier of dateGap[0] and startDateTime and that extended end.
     */
    private void ChartSettings(XYMultipleSeriesRenderer renderer, Date mDate) {
        long mStartTime = startDateTime;
        long[] dateGap;
        long min;
        long max;
        if (mChartHelper.getState() == ChartHelper.State.DAY) {
            dateGap = Util.queryDayView(mDate);
            min = dateGap[1];
            max = min + 24 * 3600 * 1000;

        } else if (mChartHelper.getState() == ChartHelper.State.MONTH) {
            dateGap = Util.queryMonthView(mDate);
            min = dateGap[1];
            // In int arithmetic, 15 days is 1,296,000,000 ms, which fits under 2,147,483,647. The
            // 35-day product below would be 3,024,000,000, so it needs the L suffix to be computed
            // as a long.
            max = min + 15 * 24 * 3600 * 1000;

        } else {
            dateGap = Util.queryYearView(mDate);
            min = dateGap[1];
            max = min + 35 * 24 * 3600 * 1000L;

        }
        // minJust holds the upper x pan bound and maxJust the lower one, matching the {xMin, xMax,
        // yMin, yMax} order used below. When startDateTime is 0, maxJust is 0 for any positive
        // window start.
        long minJust = max;
        long maxJust = dateGap[0] < mStartTime ? dateGap[0] : mStartTime;
        // minimum value displayed on the X-axis
        renderer.setXAxisMin(dateGap[0]);
        // maximum value displayed on the X-axis
        renderer.setXAxisMax(dateGap[1]);

        // minimum value displayed on the Y-axis
        renderer.setYAxisMin(40);
        // maximum value displayed on the Y-axis
        renderer.setYAxisMax(100);

        // Matches the axis limits above, so resetting the chart returns to this same window with y
        // from 40 to 100.
        renderer.setInitialRange(new double[] { dateGap[0], dateGap[1], 40, 100 });
        // Set a title on the Xaxis
        renderer.setXTitle(getString(R.string.chart_x_title_times));

        renderer.setYTitle(getString(R.string.health_weight_item_txt) + "(公斤)");

        renderer.setAxesColor(Color.LTGRAY);
        renderer.setLabelsColor(Color.DKGRAY);

        // Y may pan and zoom between 0 and 200 even though it opens at 40 to 100.
        renderer.setPanLimits(new double[] { maxJust, minJust, 0, 200 });
        renderer.setZoomLimits(new double[] { maxJust, minJust, 0, 200 });
        renderer.setZoomInLimitY(1);
        // Zooming in stops at 20 minutes (1,200,000 ms) on x and one unit on y.
        renderer.setZoomInLimitX(20 * 60 * 1000);
        renderer.setZoomButtonsVisible(false);
        renderer.setShowLegend(false);

    }
}
