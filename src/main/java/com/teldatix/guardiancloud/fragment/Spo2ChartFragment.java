/*
 * Shows blood-oxygen (SpO2) readings for one device id on a chart, with day, month and year tabs
 * that drive a centered date picker. onCreateView builds the ChartHelper over the Oxygen content
 * URI and wires the listeners, then checks the day tab, which fills the picker. updateFocusItem
 * re-reads the device's rows on resume and on content changes. It shows a value and sync time, and
 * keeps startDateTime (the midnight of the last row's datetime), rebuilding the picker list when
 * that value changes. Picking a date sets the chart state and calls ChartSettings for axis, pan
 * and zoom ranges, while panning the chart moves the picker selection back through onLongChange.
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
import com.teldatix.guardiancloud.Spo2ListActivity;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.healthdb.HealthSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class Spo2ChartFragment extends Fragment {
	private static final String TAG = "Spo2ChartFragment";
	/**
	 * Message code that mHandler maps to updateFocusItem; onDestroy removes any pending ones.
	 */
	private static final int DATA_ONCHANGE = 4;
	/**
	 * Type codes passed to updateDatePickerList, chosen from the checked tab.
	 */
	private static final int DAY_TYPE = 1;
	private static final int MONTH_TYPE = 2;
	private static final int YEAR_TYPE = 3;
	RadioGroup radioGroup;
	CenterDatePickerView mDatePicker;
	List<CenterDatePicker> centerDateList;
	ChartHelper mChartHelper;
	LinearLayout mLinearLayout;
	private XYMultipleSeriesRenderer chartRenderer;
	int mDid;
	TextView mListBtn;
	TextView mShareBtn;
	TextView valueTxt;
	TextView syncDateTxt;

	/**
	 * Midnight of the last cursor row's datetime, or 0 when there are no rows; 0 makes each picker
	 * list hold only the current period, and ChartSettings uses it as the lower pan and zoom
	 * bound.
	 */
	long startDateTime = 0;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Arguments must be set before the view is created; a missing DEV_DID key yields device id
		// 0.
		Bundle args = getArguments();
		mDid = args.getInt("DEV_DID", 0);
		View v = inflater.inflate(R.layout.fragment_chart_te, null);

		ImageView healthImg = (ImageView) v
				.findViewById(R.id.health_temperature_image);
		healthImg.setImageResource(R.drawable.icon_main_blood_oxygen);

		mChartHelper = new ChartHelper(this.getActivity(), mDid,
				getString(R.string.health_oxygen_item_txt),
				HealthSettings.Oxygen.CONTENT_URI);
		// This first ChartSettings call runs before any picker selection, so it uses today's date
		// and the helper's initial state.
		chartRenderer = mChartHelper.getChartRenderer();
		ChartSettings(chartRenderer);
		mLinearLayout = (LinearLayout) v
				.findViewById(R.id.health_temperature_layout);
		mLinearLayout.addView(mChartHelper.createChartView(0.3f));

		syncDateTxt = (TextView) v
				.findViewById(R.id.health_temperature_item_date);
		valueTxt = (TextView) v.findViewById(R.id.health_temperature_item_temp);

		mListBtn = (TextView) v.findViewById(R.id.list_menu);
		mListBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent mIntent = new Intent();
				mIntent.setClass(getActivity(), Spo2ListActivity.class);
				mIntent.putExtra("DEV_DID", mDid);
				startActivity(mIntent);
			}
		});

		mShareBtn = (TextView) v.findViewById(R.id.share_menu);
		mShareBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showShareConfirm();
			}
		});

		mDatePicker = (CenterDatePickerView) v.findViewById(R.id.date_picker);
		centerDateList = new ArrayList<CenterDatePicker>();
		// The chart state is set before ChartSettings because ChartSettings branches on
		// mChartHelper.getState(); for example, a DAY entry gives "HH:mm" labels and a one-day x
		// range around date.mDate.
		mDatePicker
				.setOnSelectListener(new CenterDatePickerView.onSelectListener() {

					@Override
					public void onSelect(CenterDatePicker date) {
						if (date.getState() == CenterDatePicker.State.DAY) {
							mChartHelper.setState(ChartHelper.State.DAY);
							chartRenderer.setXLabelDateFormat("HH:mm");
						} else if (date.getState() == CenterDatePicker.State.MONTH) {
							mChartHelper.setState(ChartHelper.State.MONTH);
							chartRenderer.setXLabelDateFormat("dd");
						} else if (date.getState() == CenterDatePicker.State.YEAR) {
							mChartHelper.setState(ChartHelper.State.YEAR);
							chartRenderer.setXLabelDateFormat("MM");
						}
						ChartSettings(chartRenderer, date.mDate);
						mChartHelper.updateGraphicalView();
					}
				});

		radioGroup = (RadioGroup) v.findViewById(R.id.rg_tab);

		// Each tab change rebuilds the picker list for that period type.
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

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

		// The midpoint of the visible x range becomes the picker date; if a day view spans
		// midnight to the next midnight, the midpoint is noon, so that day is selected.
		mChartHelper
				.setOnLongChangeListener(new ChartHelper.onLongChangeListener() {

					@Override
					public void onLongChange(long minLong, long maxLong) {
						Log.i("ChartHelper", "=====minLong=====" + new Date(minLong));
						// second argument: 0 = day, 1 = month, 2 = year
						if (mChartHelper.getState() == ChartHelper.State.MONTH) {
							mDatePicker.setSelectDate((minLong + maxLong) / 2,
									1);
						} else if (mChartHelper.getState() == ChartHelper.State.YEAR) {
							mDatePicker.setSelectDate((minLong + maxLong) / 2,
									2);
						} else {
							mDatePicker.setSelectDate((minLong + maxLong) / 2,
									0);
						}
					}
				});
		// The observer is removed in onDestroyView, so each re-created view registers it once.
		registObserver();

		// Checking the day tab fires the listener above when it was not already checked, which
		// fills the picker with day entries.
		RadioButton defaultBtn = (RadioButton) radioGroup.findViewById(R.id.day_view);
		defaultBtn.setChecked(true);
		return v;
	}

	/**
	 * Builds the list oldest-first by inserting at index 0 while stepping back from the current
	 * period. It stops at the first entry at or before startDateTime, or at the cap of 1000 days,
	 * 60 months or 5 years. For example, if startDateTime is midnight two days ago, it adds today,
	 * then yesterday, then that day, where the check breaks, giving 3 entries.
	 */
	public void updateDatePickerList(int type) {
		centerDateList.clear();
		Calendar calendar = Calendar.getInstance();
		// The time is cleared to midnight so the <= startDateTime check, which is also at
		// midnight, matches exactly on the day boundary.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		switch (type) {
		case DAY_TYPE:
			if (startDateTime != 0) {
				for (int i = 0; i < 1000; i++) {
					centerDateList.add(0, new CenterDatePicker(
							calendar.getTime(), CenterDatePicker.State.DAY));
					if (calendar.getTimeInMillis() <= startDateTime)
						break;
					calendar.add(Calendar.DATE, -1);
				}
			} else {
				centerDateList.add(0, new CenterDatePicker(calendar.getTime(),
						CenterDatePicker.State.DAY));
			}
			mDatePicker.setData(centerDateList);

			break;
		case MONTH_TYPE:
			// Months start on the 1st, so a startDateTime of the 15th stops the loop at the month
			// that contains it.
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			if (startDateTime != 0) {
				for (int i = 0; i < 60; i++) {
					centerDateList.add(0, new CenterDatePicker(
							calendar.getTime(), CenterDatePicker.State.MONTH));
					if (calendar.getTimeInMillis() <= startDateTime)
						break;
					calendar.add(Calendar.MONTH, -1);
				}
			} else {
				centerDateList.add(0, new CenterDatePicker(calendar.getTime(),
						CenterDatePicker.State.MONTH));
			}
			mDatePicker.setData(centerDateList);

			break;
		case YEAR_TYPE:
			// Years start on January 1.
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.MONTH, 0);
			if (startDateTime != 0) {
				for (int i = 0; i < 5; i++) {
					centerDateList.add(0, new CenterDatePicker(
							calendar.getTime(), CenterDatePicker.State.YEAR));
					if (calendar.getTimeInMillis() <= startDateTime)
						break;
					calendar.add(Calendar.YEAR, -1);
				}
			} else {
				centerDateList.add(0, new CenterDatePicker(calendar.getTime(),
						CenterDatePicker.State.YEAR));
			}
			mDatePicker.setData(centerDateList);
			break;
		}
	}

	/**
	 * The true flag (notifyForDescendants) also reports changes to URIs below the Oxygen URI.
	 */
	public void registObserver() {
		getActivity().getContentResolver().registerContentObserver(
				HealthSettings.Oxygen.CONTENT_URI, true, mDataObserver);
	}

	public void unRegistObserver() {
		getActivity().getContentResolver().unregisterContentObserver(
				mDataObserver);
	}

	/**
	 * Observer callbacks can arrive after the fragment is detached, and getString and getActivity
	 * need it attached.
	 */
	public void updateFocusItem() {
		if (getActivity() == null || !isAdded()) {
			return;
		}

		String dateTxt = getString(R.string.health_oxygen_date_txt);
		String oxValue;
		// Rows are filtered by the selection "did=" + mDid.
		Cursor c = HealthControl.getInstance().getDataByURI(
				"did=" + mDid,
				HealthSettings.Oxygen.CONTENT_URI);
		if (c != null) {
			String format;
			// The first row's spo2 goes into the health_oxygen_date_txt format, so 97 becomes
			// "97%". With no rows, a placeholder and the current time are shown instead.
			if (c.moveToFirst()) {
				int value = c.getInt(c
						.getColumnIndex("spo2"));
				long datetime = c
						.getLong(c
								.getColumnIndex("datetime"));
				oxValue = value + "%";
				format = String.format(dateTxt, oxValue);
				valueTxt.setText(format);
				format = Util.formatDateTime(getActivity(), datetime, " ");
				syncDateTxt.setText(format);

			} else {
				valueTxt.setText(R.string.item_no_value);
				format = Util.formatDateTime(getActivity(), new Date().getTime(),
						" ");
				syncDateTxt.setText(format);
			}
			// A datetime of 0 falls back to today. The picker is rebuilt only when the normalized
			// value differs, so unchanged data leaves the current list and selection in place.
			if (c.moveToLast()) {
				long datetime = c
						.getLong(c
								.getColumnIndex("datetime"));
				Calendar calendar = Calendar.getInstance();
				if (datetime != 0) {
					calendar.setTimeInMillis(datetime);
				}
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				datetime = calendar.getTimeInMillis();
				if (datetime != startDateTime) {
					startDateTime = datetime;
					int viewId = radioGroup.getCheckedRadioButtonId();
					if (viewId == R.id.day_view) {
						updateDatePickerList(DAY_TYPE);
					} else if (viewId == R.id.month_view) {
						updateDatePickerList(MONTH_TYPE);
					} else if (viewId == R.id.year_view) {
						updateDatePickerList(YEAR_TYPE);
					}
				}
			} else {
				// With no rows, the picker is rebuilt only if startDateTime was previously set.
				if (startDateTime != 0) {
					startDateTime = 0;
					int viewId = radioGroup.getCheckedRadioButtonId();
					if (viewId == R.id.day_view) {
						updateDatePickerList(DAY_TYPE);
					} else if (viewId == R.id.month_view) {
						updateDatePickerList(MONTH_TYPE);
					} else if (viewId == R.id.year_view) {
						updateDatePickerList(YEAR_TYPE);
					}
				} else {
					startDateTime = 0;
				}
			}
			c.close();
		}
		// The chart is redrawn even when the query returned null.
		mChartHelper.updateGraphicalView();
	}

	/**
	 * onChange is delivered through a Handler bound to the looper of the thread that creates the
	 * fragment.
	 */
	private final ContentObserver mDataObserver = new ContentObserver(
			new Handler()) {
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
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HealthDayLog.i(TAG, "onCreate ======>");
	}

	/**
	 * Refreshes the value, sync date and picker range each time the fragment becomes visible.
	 */
	public void onResume() {
		updateFocusItem();
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// Pairs with registObserver in onCreateView, so a re-created view does not add a second
		// registration.
		unRegistObserver();
		super.onDestroyView();
	}

	public void onDestroy() {
		HealthDayLog.d(TAG, "-->onDestroy");
		super.onDestroy();
		// Also drops any queued DATA_ONCHANGE message so updateFocusItem does not run after
		// destruction.
		unRegistObserver();
		mHandler.removeMessages(DATA_ONCHANGE);
	}

	/**
	 * The bitmap is captured when the dialog opens, so the shared image is the chart as it was
	 * shown then. It is saved only on OK, and nothing is shared if saving returns null.
	 */
	private void showShareConfirm() {
		final Bitmap chartBitmap = mChartHelper.getChartViewBitmap();

		View view = View.inflate(getActivity(), R.layout.image_layout, null);
		ImageView mImageView = (ImageView) view
				.findViewById(R.id.health_share_image);
		mImageView.setImageBitmap(chartBitmap);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.share_file);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						File file = Util.saveImage(chartBitmap);
						if (file != null) {
							shareFile(file);
						}
					}
				});
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.setView(view);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Sends the saved image as a file URI stream through a chooser; if no app can handle it, the
	 * error is only logged.
	 */
	private void shareFile(File file) {
		Intent mIntent = new Intent();
		mIntent.setAction(Intent.ACTION_SEND);
		mIntent.setType("image/*");
		mIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		try {
			startActivity(Intent.createChooser(mIntent,
					getString(R.string.send_file)));
		} catch (ActivityNotFoundException e) {
			HealthDayLog.e(TAG, "Cannot find any activity", e);
		}
	}

	/**
	 * Uses today's date for the initial chart before any picker selection.
	 */
	private void ChartSettings(XYMultipleSeriesRenderer chartRenderer) {
		ChartSettings(chartRenderer, new Date());
	}

	/**
	 * The visible x range is the period [longs[0], longs[1]] that Util returns for mDate. Pan and
	 * zoom run from the earlier of that period's start and startDateTime to the period's end plus
	 * a margin of 1 day, 15 days or 35 days, depending on the state. The visible y range is fixed
	 * at 50 to 100, while pan and zoom allow 0 to 102.
	 */
	private void ChartSettings(XYMultipleSeriesRenderer chartRenderer,
			Date mDate) {
		long starTime = startDateTime;
		long endTime = 0;
		long[] longs;
		long diffTime = 0;
		if (mChartHelper.getState() == ChartHelper.State.DAY) {
			longs = Util.queryDayView(mDate);
			endTime = longs[1];
			diffTime = 86400000L;
		} else if (mChartHelper.getState() == ChartHelper.State.MONTH) {
			longs = Util.queryMonthView(mDate);
			endTime = longs[1];
			diffTime = 1296000000L;
		} else {
			longs = Util.queryYearView(mDate);
			endTime = longs[1];
			diffTime = 3024000000L;
		}
		endTime += diffTime;
		// When startDateTime is 0, the minimum is 0, so panning is allowed back to the epoch;
		// otherwise it is limited to the first recorded day.
		starTime = longs[0] < starTime ? longs[0] : starTime;
		chartRenderer.setXAxisMin(longs[0]);
		chartRenderer.setXAxisMax(longs[1]);
		int mAxisMax = 100;
		chartRenderer.setYAxisMin(50);
		chartRenderer.setYAxisMax(mAxisMax);

		chartRenderer.setInitialRange(new double[] { longs[0], longs[1], 50,
				mAxisMax });
		chartRenderer.setXTitle(getString(R.string.chart_x_title_times));
		chartRenderer.setYTitle(String.format(
				getString(R.string.health_oxygen_date_txt), "%"));
		chartRenderer.setAxesColor(Color.LTGRAY);
		chartRenderer.setLabelsColor(Color.DKGRAY);
		chartRenderer.setPanLimits(new double[] { starTime, endTime, 0, (100 + 2) });

		chartRenderer.setZoomLimits(new double[] { starTime, endTime, 0,
				(100 + 2) });
		chartRenderer.setZoomInLimitY(1);// 放大y轴的倍率
		// X values are milliseconds, so 1200000 is 20 minutes.
		chartRenderer.setZoomInLimitX(1200000);// 放大x轴的倍率
		chartRenderer.setZoomButtonsVisible(false);
		chartRenderer.setShowLegend(false);

	}
}
