/*
 * Shows one device's temperature history as a line chart with a date picker and day, month and
 * year tabs, above a label with the newest reading and its time. The device id comes from the
 * "DEV_DID" argument, filters the latest-value query and is handed to ChartHelper. onResume and a
 * content observer on the temperature table both run updateFocusItem, which refreshes the labels,
 * stores the day of the oldest record in startDateTime, rebuilds the picker list when that day
 * changes, and redraws the chart. Choosing a date sets the chart state and axis window through
 * ChartSettings, and panning the chart moves the picker to the middle of the visible range.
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
import com.teldatix.guardiancloud.TeListActivity;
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

import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class TeChartFragment extends Fragment{

	private static final String TAG = "TeChartFragment";
	ChartHelper mChartHelper;
	LinearLayout mLinearLayout;
	private XYMultipleSeriesRenderer chartRenderer;
	CenterDatePickerView mDatePicker;
	TextView syncDateTxt;
	TextView valueTxt;
	TextView mListBtn;
	TextView mShareBtn;
	List<CenterDatePicker> centerDateList;
	/**
	 * Tab codes for updateDatePickerList; DATA_ONCHANGE is the message code mHandler reacts to.
	 */
	private static final int DAY_TYPE = 1;
	private static final int MONTH_TYPE = 2;
	private static final int YEAR_TYPE = 3;
	private static final int DATA_ONCHANGE = 4;
	int mDid;
    RadioGroup radioGroup;
    /**
     * Threshold lines drawn on the chart; these defaults hold until onResume loads values from the
     * service settings.
     */
    float upper = 38;
    float lower = 30;
    /**
     * Midnight of the day of the oldest stored record, or 0 when there is none; it is the lower
     * bound of the picker list and of the pan and zoom limits.
     */
    long startDateTime=0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getArguments must return a bundle; a missing id falls back to 0.
		mDid = getArguments().getInt("DEV_DID", 0);
		View view = inflater.inflate(R.layout.fragment_chart_te, null);
		mChartHelper = new ChartHelper(getActivity(),mDid,getString(R.string.health_temperature_item_txt),
				HealthSettings.Temperature.CONTENT_URI);
		chartRenderer = mChartHelper.getChartRenderer();
		// This runs before any picker selection, so it uses ChartHelper's starting state and
		// today's date.
		ChartSettings(chartRenderer);
		mLinearLayout = (LinearLayout)view.findViewById(R.id.health_temperature_layout);
		mLinearLayout.addView(mChartHelper.createChartView(0.3f));
		syncDateTxt = (TextView)view.findViewById(R.id.health_temperature_item_date);
		valueTxt = (TextView)view.findViewById(R.id.health_temperature_item_temp);
		mListBtn = (TextView)view.findViewById(R.id.list_menu);
		mListBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(),
                        TeListActivity.class);
                intent.putExtra("DEV_DID", mDid);
                startActivity(intent);
			}
		});
		mShareBtn = (TextView)view.findViewById(R.id.share_menu);
		mShareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showShareConfirm();
			}
		});

		mDatePicker = (CenterDatePickerView)view.findViewById(R.id.date_picker);
		centerDateList= new ArrayList<CenterDatePicker>();
		// Maps the picked entry's state to the chart state and x label format (hours and minutes
		// for a day, day of month for a month, month number for a year).
		mDatePicker.setOnSelectListener(new CenterDatePickerView.onSelectListener() {
			@Override
			public void onSelect(CenterDatePicker centerDate) {
				if(centerDate.getState() == CenterDatePicker.State.DAY){
					mChartHelper.setState(ChartHelper.State.DAY);
					
					chartRenderer.setXLabelDateFormat("HH:mm");
				}else if(centerDate.getState() == CenterDatePicker.State.MONTH){
					mChartHelper.setState(ChartHelper.State.MONTH);
					chartRenderer.setXLabelDateFormat("dd");
				}else if(centerDate.getState() == CenterDatePicker.State.YEAR){
					mChartHelper.setState(ChartHelper.State.YEAR);
					chartRenderer.setXLabelDateFormat("MM");
				}
				// Must follow setState, because ChartSettings chooses the axis window from
				// mChartHelper.getState().
				ChartSettings(chartRenderer,centerDate.mDate);
				mChartHelper.updateGraphicalView();
			}
		});
		radioGroup=(RadioGroup)view.findViewById(R.id.rg_tab);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				if(checkedId == R.id.day_view) {
					updateDatePickerList(DAY_TYPE);
				}else if(checkedId == R.id.month_view){
					updateDatePickerList(MONTH_TYPE);
				}else if(checkedId == R.id.year_view){
					updateDatePickerList(YEAR_TYPE);
				}
			}
		});
		// Gets the visible x range after a pan and selects its midpoint in the picker; the mode is
		// 1 for month, 2 for year, 0 otherwise. Example: a range from 00:00 to 24:00 of one day
		// selects noon of that day.
		mChartHelper.setOnLongChangeListener(new ChartHelper.onLongChangeListener() {
			@Override
			public void onLongChange(long minLong, long maxLong) {
				Log.i("ChartHelper","=====minLong====="+new Date(minLong));
				if(mChartHelper.getState() == ChartHelper.State.MONTH){
					mDatePicker.setSelectDate((minLong+maxLong)/2, 1);
				}else if(mChartHelper.getState() == ChartHelper.State.YEAR){
					mDatePicker.setSelectDate((minLong+maxLong)/2, 2);
				}else{
					mDatePicker.setSelectDate((minLong+maxLong)/2, 0);
				}

			}


		});
		// Registered on each view creation and removed in onDestroyView.
		registObserver();

        // Checking the day tab fires onCheckedChanged, which builds the day list; while
        // startDateTime is still 0 that list holds only today.
        RadioButton rb=(RadioButton)radioGroup.findViewById(R.id.day_view);
        rb.setChecked(true);
        return view;
	}

	/**
	 * Builds picker entries oldest first, ending at the current period, by stepping back from
	 * today at midnight and inserting each entry at index 0. A loop stops at the first period
	 * start at or before startDateTime, so that period is included.
	 */
	public void updateDatePickerList(int dateType){
		centerDateList.clear();
		Calendar cal = Calendar.getInstance();

		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		switch (dateType){
			case DAY_TYPE:
				int m = 0;
				if(startDateTime!=0) {
					// Example: today is the 10th and startDateTime is midnight of the 7th, so
					// entries for the 10th, 9th, 8th and 7th are added and the loop stops at the
					// 7th. At most 1000 days are listed.
					while (m < 1000) {
						centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.DAY));

						if (cal.getTimeInMillis() <= startDateTime)
							break;

						cal.add(Calendar.DATE, -1);
						m++;
					}
				}else{
					centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.DAY));
				}
				mDatePicker.setData(centerDateList);

				break;
			case MONTH_TYPE:

				// Compares first-of-month dates, so with data from the 15th of March the loop
				// stops at the 1st of March and that month is included; at most 60 months.
				cal.set(Calendar.DAY_OF_MONTH, 1);
				int h = 0;
				if(startDateTime!=0) {
					while (h < 60) {
						centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.MONTH));

						if (cal.getTimeInMillis() <= startDateTime)
							break;

						cal.add(Calendar.MONTH, -1);

						h++;
					}
				}else{
					centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.MONTH));
				}
				mDatePicker.setData(centerDateList);
				break;
			case YEAR_TYPE:
				// Steps back from the 1st of January, listing at most 5 years.
				cal.set(Calendar.DAY_OF_MONTH, 1);
				cal.set(Calendar.MONTH, 0);
				int n = 0;
				if(startDateTime!=0) {
					while (n < 5) {
						centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.YEAR));

						if (cal.getTimeInMillis() <= startDateTime)
							break;

						cal.add(Calendar.YEAR, -1);
						n++;
					}

				}else{
					centerDateList.add(0, new CenterDatePicker(cal.getTime(), CenterDatePicker.State.YEAR));
				}
				mDatePicker.setData(centerDateList);
				break;
			default:
				break;
		}
	}
	
	public void registObserver(){

        getActivity().getContentResolver().registerContentObserver(HealthSettings.Temperature.CONTENT_URI, true,
                    mTemperatureObserver);

	}

	public void unRegistObserver(){
		getActivity().getContentResolver().unregisterContentObserver(mTemperatureObserver);
	}

	/**
	 * The handler is created with the fragment, so onChange, and the view updates it causes, run
	 * on that thread's looper; the registration also covers descendant URIs.
	 */
	private final ContentObserver mTemperatureObserver = new ContentObserver(
			new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			updateFocusItem();
		}
	};

	public void updateFocusItem() {
		// The observer or onResume can fire while the fragment is detached, when getString and
		// getActivity would fail.
		if (getActivity() == null || !isAdded())
			return;
		

		String valueFormat = getString(R.string.health_temperature_uint_txt);
        String where = "did="+mDid;
		// The first row is shown as the current reading and the last row is used as the oldest
		// one.
		Cursor mTempCursor = HealthControl.getInstance().getDataByURI(where, HealthSettings.Temperature.CONTENT_URI);
		if (mTempCursor != null) {
			if (mTempCursor.moveToFirst()) {
				float mTemperatureNum = mTempCursor.getFloat(mTempCursor
						.getColumnIndex("tempvalue"));
				long when = mTempCursor.getLong(mTempCursor
						.getColumnIndex("datetime"));
				// The unit string is a format pattern that receives the float value.
				valueTxt.setText(String
						.format(valueFormat, mTemperatureNum));
				syncDateTxt.setText(Util.formatDateTime(
						getActivity(), when, " "));
			} else {

				valueTxt.setText(R.string.item_no_value);
				// With no rows the value shows the no-value text and the time shown is now.
				long when = new Date().getTime();
				syncDateTxt.setText(Util.formatDateTime(
						getActivity(), when, " "));
			}
			// the last row holds the oldest record, which bounds the date picker
			if(mTempCursor.moveToLast()){
				long time = mTempCursor.getLong(mTempCursor.getColumnIndex("datetime"));
				Calendar cal = Calendar.getInstance();
				// A stored time of 0 leaves the calendar at now, so the bound becomes today.
				if(time!=0) {
					cal.setTimeInMillis(time);
				}

				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				// The list is rebuilt only when the start day changes, for whichever tab is
				// checked, so ordinary data changes do not reset the picker.
				if(cal.getTimeInMillis()!=startDateTime) {
					startDateTime = cal.getTimeInMillis();
					int id = radioGroup.getCheckedRadioButtonId();
					if (id == R.id.day_view) {
						updateDatePickerList(DAY_TYPE);
					} else if (id == R.id.month_view) {
						updateDatePickerList(MONTH_TYPE);
					} else if (id == R.id.year_view) {
						updateDatePickerList(YEAR_TYPE);
					}
				}

			}else{
				// All rows are gone, so the bound is cleared and the list shrinks to the current
				// period only.
				if(startDateTime!=0){
					startDateTime=0;
					int id = radioGroup.getCheckedRadioButtonId();
					if (id == R.id.day_view) {
						updateDatePickerList(DAY_TYPE);
					} else if (id == R.id.month_view) {
						updateDatePickerList(MONTH_TYPE);
					} else if (id == R.id.year_view) {
						updateDatePickerList(YEAR_TYPE);
					}
				}else{
					startDateTime=0;
				}
			}
			
			mTempCursor.close();
		}
		// The chart is redrawn even when no cursor was returned.
		mChartHelper.updateGraphicalView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		HealthDayLog.i(TAG, "onCreate ======>");
	}
	
	@Override
	public void onResume() {
		// The settings are written to the renderer directly as well, because ChartSettings runs
		// again only when a date is picked.
		HealthDayService healthDayService = HealthDayService.getInstance();
		if (healthDayService != null) {
			WSettings wSettings = healthDayService.getCurrentWSettings();
			if (wSettings != null) {
				upper = wSettings.getTeUp();
				lower = wSettings.getTeLow();
				chartRenderer.setBaseLine1(lower);
				chartRenderer.setBaseLine2(upper);
			}
		}
     
		updateFocusItem();
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// This stops the observer from calling updateFocusItem after the view is gone.
		unRegistObserver();
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		HealthDayLog.d(TAG, "-->onDestroy");
		super.onDestroy();
		unRegistObserver();
		
		// Drops queued DATA_ONCHANGE messages so mHandler does not run updateFocusItem after the
		// fragment is destroyed.
		mHandler.removeMessages(DATA_ONCHANGE);
		
	}
	
	private final Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case DATA_ONCHANGE:
				updateFocusItem();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The bitmap is captured when the dialog opens; it is written to a file only on OK, and
	 * sharing is skipped if saving returns null.
	 */
	private void showShareConfirm() {
		final Bitmap bitmap = mChartHelper
				.getChartViewBitmap();
		View view = View.inflate(getActivity(), R.layout.image_layout, null);
		ImageView sharedImg = (ImageView) view
				.findViewById(R.id.health_share_image);
		sharedImg.setImageBitmap(bitmap);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.share_file);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						File sharedFile = Util.saveImage(bitmap);
						if (sharedFile != null) {
							shareFile(sharedFile);
						}
					}
				});
		
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.setView(view);
		builder.create().show();
	}

	/**
	 * Sends the image as a file URI through a chooser; if no app can take it the failure is only
	 * logged.
	 */
	private void shareFile(File fileObject) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileObject));
		try {
			startActivity(Intent.createChooser(intent,
					getString(R.string.send_file)));
		} catch (ActivityNotFoundException e) {
			HealthDayLog
					.e(TAG, "Cannot find any activity", e);
		}
	}

	/**
	 * Lays out the chart for the period containing the current date.
	 */
	private void ChartSettings(XYMultipleSeriesRenderer renderer) {
		// Temperature

		ChartSettings(renderer, new Date());
	}

	/**
	 * Takes the x window for the selected date from the Util query helpers and puts pan and zoom
	 * limits around it. The x limits run from startDateTime to the window end plus 1, 15 or 35
	 * days for day, month or year, and the y limits run from 20 to 42 around a visible range fixed
	 * at 25 to 38.
	 */
	private void ChartSettings(XYMultipleSeriesRenderer renderer, Date select) {
		// Temperature

		/** 24hours */
		long dayMillis = 24 * 60 * 60 * 1000;
		long queryStartTime = this.startDateTime;
		long xMax, xMin, queryEndTime;
		if (mChartHelper.getState() == ChartHelper.State.DAY) {
			long times[] = Util.queryDayView(select);
			xMin = times[0];
			xMax = times[1];
			queryEndTime = times[1] + dayMillis;
		} else if (mChartHelper.getState() == ChartHelper.State.MONTH) {
			long times[] = Util.queryMonthView(select);
			xMin = times[0];
			xMax = times[1];
			queryEndTime = times[1] + 15 * dayMillis;
		} else {
			long times[] = Util.queryYearView(select);
			xMin = times[0];
			xMax = times[1];
			queryEndTime = times[1] + 35 * dayMillis;
		}

		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(25);
		renderer.setYAxisMax(38);
		renderer.setInitialRange(new double[] { xMin, xMax, 25, 38 });
		renderer.setXTitle(getString(R.string.chart_x_title_times));
		renderer.setYTitle(getString(R.string.health_temperature_item_txt));
		renderer.setAxesColor(Color.LTGRAY);
		renderer.setLabelsColor(Color.DKGRAY);
		renderer.setShowBaseLine1(true);
		// The threshold lines come from lower and upper; onResume also reapplies values it loads.
		renderer.setBaseLine1(lower);
		renderer.setShowBaseLine2(true);
		renderer.setBaseLine2(upper);

		
		renderer.setPanLimits(new double[] { queryStartTime, queryEndTime, 20, 42 });
		renderer.setZoomLimits(new double[] { queryStartTime, queryEndTime, 20, 42 });
		renderer.setZoomInLimitY(1);
		// Zooming in stops at 1.2e6 ms, which is 20 minutes on the x axis, and at 1 degree on the
		// y axis.
		renderer.setZoomInLimitX(1.2e6);
		renderer.setZoomButtonsVisible(false);
		
		renderer.setShowLegend(false);
	}

}
