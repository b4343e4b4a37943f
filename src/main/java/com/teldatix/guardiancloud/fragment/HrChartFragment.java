/*
 * Shows a heart-rate chart and the latest reading for the device id passed in the "DEV_DID"
 * argument. A radio group picks day, month or year granularity and rebuilds a date picker that
 * runs from the current period back to startDateTime. Picking a date sets the chart's state and
 * axis ranges, and panning the chart moves the picker back in step. A content observer on the
 * heartbeat URI batches changes through mHandler into one reload, which refreshes the reading,
 * startDateTime and the chart. Other buttons open the list activity, share a chart image, or ask
 * the server for a real-time reading.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.teldatix.custom.view.CenterDatePicker;
import com.teldatix.custom.view.CenterDatePickerView;
import com.teldatix.guardiancloud.ChartHelper;
import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HrListActivity;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.bean.WSettings;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.healthdb.HealthSettings;
import com.teldatix.guardiancloud.service.HealthDayService;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class HrChartFragment extends Fragment {
	private static final String TAG = "DataFragment";

	/**
	 * DAY_TYPE, MONTH_TYPE and YEAR_TYPE choose the step size in updateDatePickerList;
	 * DATA_ONCHANGE is the only message mHandler handles.
	 */
	private static final int DAY_TYPE = 1;
	private static final int MONTH_TYPE = 2;
	private static final int YEAR_TYPE = 3;
	private static final int DATA_ONCHANGE = 4;
	/**
	 * Device id read from the arguments, defaulting to 0; the real-time button does nothing unless
	 * it is greater than 0.
	 */
	int mDid;
	LinearLayout heartbeatLayout;
	
	TextView heartrateValueTxt, heartrateSyncReminder;
	TextView heartrateSyncDate;

	RadioGroup radioGroup;
	TextView mListBtn;
	TextView mShareBtn;
	TextView mRealTimeHrBtn;
	Button heartrateSyncBtn;
	CenterDatePickerView mDatePicker;
	List<CenterDatePicker> centerDateList;
	ChartHelper mChartHelper;
	/**
	 * Lower and upper heart-rate limits drawn as the chart's two base lines. ChartSettings reads
	 * them only when it runs, so values loaded in onResume show up at its next call.
	 */
	float upper = 200, lower = 50;
	private XYMultipleSeriesRenderer chartRenderer;
	/**
	 * Midnight of the day of the cursor's last row, or 0 when there are no rows; it bounds the
	 * picker list and the left pan/zoom limit.
	 */
	long startDateTime = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle b = getArguments();
		mDid = b.getInt("DEV_DID", 0);
		View view = inflater.inflate(R.layout.fragment_chart_hr, null);
		
		mChartHelper = new ChartHelper(getActivity(), mDid,getString(R.string.health_heart_rate_item_txt), HealthSettings.Heartbeat.CONTENT_URI);
		chartRenderer = mChartHelper.getChartRenderer();
		// Runs before any date is picked, so the first ranges use today and the helper's current
		// state.
		ChartSettings(chartRenderer);
		
		heartbeatLayout = (LinearLayout) view.findViewById(R.id.health_heartbeat_layout);
		heartbeatLayout.addView(mChartHelper.createChartView(0));

		heartrateSyncDate = (TextView) view.findViewById(R.id.health_heart_rate_sync_date);
		
		heartrateValueTxt = (TextView) view.findViewById(R.id.health_heart_rate_item_rate);

		mListBtn = (TextView) view.findViewById(R.id.list_menu);
		mListBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), HrListActivity.class);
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
		mRealTimeHrBtn = (TextView) view.findViewById(R.id.realtime_hr);
		mRealTimeHrBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mDid > 0) {
					doRealTime(mDid);
				}
			}
		});

		mDatePicker = (CenterDatePickerView) view.findViewById(R.id.date_picker);
		centerDateList = new ArrayList<CenterDatePicker>();
		// The helper state must be set before ChartSettings, because ChartSettings picks the day,
		// month or year range from mChartHelper.getState().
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
				ChartSettings(chartRenderer,centerDatePicker.mDate);

				mChartHelper.updateGraphicalView();
			}
		});
		radioGroup = (RadioGroup) view.findViewById(R.id.rg_tab);
		// Each tab change rebuilds the picker list at the new granularity, counted back from
		// today.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.day_view) {
					updateDatePickerList(DAY_TYPE);
				} else if (checkedId == R.id.month_view) {
					updateDatePickerList(MONTH_TYPE);
				} else if(checkedId == R.id.year_view){
					updateDatePickerList(YEAR_TYPE);
				}
			}
		});
		// When the chart is panned, the middle of the visible time range goes to the picker. The
		// second argument is 1 for month, 2 for year and 0 otherwise.
		mChartHelper.setOnLongChangeListener(new ChartHelper.onLongChangeListener() {	
			@Override
			public void onLongChange(long minLong, long maxLong) {
				Log.i("ChartHelper", "=====minLong====="+new Date(minLong));
				if (mChartHelper.getState() == ChartHelper.State.MONTH) {
					mDatePicker.setSelectDate((minLong+maxLong)/2, 1);
				}else if (mChartHelper.getState() == ChartHelper.State.YEAR) {
					mDatePicker.setSelectDate((minLong+maxLong)/2, 2);
				}else {
					mDatePicker.setSelectDate((minLong+maxLong)/2, 0);
				}
			}
		});

		// Paired with unRegistObserver in onDestroyView and onDestroy.
		registObserver();

		RadioButton day = (RadioButton) radioGroup.findViewById(R.id.day_view);
		// Checking the day tab after the listeners are set fires onCheckedChanged, which builds
		// the first picker list.
		day.setChecked(true);
		return view;
	}

	/**
	 * Walks back from the current period one step at a time and inserts each date at index 0,
	 * since pos stays 0, so the list runs oldest to newest. It stops after adding the first date
	 * at or before startDateTime, or after 1000 days, 60 months or 5 years. Example: today is the
	 * 10th and startDateTime is the 8th; it adds the 10th, then the 9th, then the 8th, which meets
	 * the limit, giving [8th, 9th, 10th]. With startDateTime 0, only the current period is listed.
	 */
	public void updateDatePickerList(int tp) {
		centerDateList.clear();
		Calendar c = Calendar.getInstance();
		// Truncating to midnight makes each step line up exactly with startDateTime, which is also
		// a midnight.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		Date tmpDate = null;
		int pos = 0;
		switch (tp) {
		case DAY_TYPE:
			if (startDateTime != 0) {
				for (int i = 0; i < 1000; i++) {
					tmpDate = c.getTime();
					centerDateList.add(pos, new CenterDatePicker(tmpDate,CenterDatePicker.State.DAY));
					if (c.getTimeInMillis() <= startDateTime) {
						break;
					}
					c.add(Calendar.DATE, -1);
				}
			}else {
				tmpDate = c.getTime();
				centerDateList.add(pos, new CenterDatePicker(tmpDate,CenterDatePicker.State.DAY));
			}
			mDatePicker.setData(centerDateList);

			break;
		case MONTH_TYPE:
			// Month steps start at the 1st. If startDateTime is Feb 14 and this month is March,
			// the list is [Feb 1, Mar 1], because Feb 1 is the first date not after Feb 14.
			c.set(Calendar.DAY_OF_MONTH, 1);
			if (startDateTime != 0) {
				for (int i = 0; i < 60; i++) {
					tmpDate = c.getTime();
					centerDateList.add(pos, new CenterDatePicker(tmpDate,CenterDatePicker.State.MONTH));
					if (c.getTimeInMillis() <= startDateTime) {
						break;
					}
					c.add(Calendar.MONTH, -1);
				}
			}else {
				tmpDate = c.getTime();
				centerDateList.add(pos, new CenterDatePicker(tmpDate,CenterDatePicker.State.MONTH));
			}
			
			mDatePicker.setData(centerDateList);
			break;
		case YEAR_TYPE:
			// Year steps start at January 1 of the current year.
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.MONTH, 0);
			if (startDateTime != 0) {
				for (int i = 0; i < 5; i++) {
					tmpDate = c.getTime();
					centerDateList.add(pos, new CenterDatePicker(tmpDate,CenterDatePicker.State.YEAR));
					if (c.getTimeInMillis() <= startDateTime) {
						break;
					}
					c.add(Calendar.YEAR, -1);
				}
			}else {
				tmpDate = c.getTime();
				centerDateList.add(pos, new CenterDatePicker(tmpDate,CenterDatePicker.State.YEAR));
			}
			
			mDatePicker.setData(centerDateList);
			break;
		}

	}

	public void registObserver() {
		getActivity().getContentResolver().registerContentObserver(HealthSettings.Heartbeat.CONTENT_URI,true, mHeartrateObserver);
	}

	public void unRegistObserver() {
		getActivity().getContentResolver().unregisterContentObserver(mHeartrateObserver);
	}

	// Heartbeat
	public void updateHeartRateItem() {
		// This also runs from the delayed handler message, when the fragment may already be
		// detached and getString would fail.
		if (getActivity() == null || !isAdded()) {
			return;
		}
		String where = "did=" + mDid;
		// The first row gives the shown value and time; the last row gives the start date for the
		// picker.
		Cursor cursor = HealthControl.getInstance().getDataByURI(where,HealthSettings.Heartbeat.CONTENT_URI);

		String rateformat = this.getString(R.string.health_heartrate_include_uint_txt);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int hrvalue = cursor.getInt(cursor.getColumnIndex("hrvalue"));
				long datetime = cursor.getLong(cursor.getColumnIndex("datetime"));
				cursor.getInt(cursor.getColumnIndex("avrmonth"));

				// A value above 1 is shown as a rate, 1 shows "not detected", and 0 or below shows
				// "not wearing".
				if (hrvalue > 1) {
					heartrateValueTxt.setText(String.format(rateformat,hrvalue));
				} else if (hrvalue == 1) {
					heartrateValueTxt.setText(R.string.watch_not_detected);
				} else {
					heartrateValueTxt.setText(R.string.watch_not_wearing);
				}

				heartrateSyncDate.setText(Util.formatDateTime(getActivity(),datetime," "));
			}else {
				// With no rows, the current time is shown as the sync date.
				heartrateValueTxt.setText(R.string.item_no_value);
				heartrateSyncDate.setText(Util.formatDateTime(getActivity(),(new Date()).getTime()," "));
			}
			
			// 获取第一条数据时间
			if (cursor.moveToLast()) {
				long startlong = cursor.getLong(cursor.getColumnIndex("datetime"));
				Calendar c = Calendar.getInstance();
				// A stored datetime of 0 leaves the calendar at now, so startDateTime becomes
				// today's midnight.
				if (startlong != 0) {
					c.setTimeInMillis(startlong);
				}
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND,0);
				startlong = c.getTimeInMillis();
				// The picker is rebuilt only when the start date actually changes, so repeated
				// observer callbacks do not reset the user's selection.
				if (startlong != startDateTime) {
					startDateTime = startlong;
					int index = radioGroup.getCheckedRadioButtonId();
					if (index == R.id.day_view) {
						updateDatePickerList(DAY_TYPE);
					} else if (index == R.id.month_view) {
						updateDatePickerList(MONTH_TYPE);
					} else if(index == R.id.year_view){
						updateDatePickerList(YEAR_TYPE);
					}
				}
			}else {
				// The rows are gone: clear startDateTime and rebuild only if a start was set
				// before.
				if (startDateTime != 0) {
					startDateTime = 0;
					int index = radioGroup.getCheckedRadioButtonId();
					if (index == R.id.day_view) {
						updateDatePickerList(DAY_TYPE);
					} else if (index == R.id.month_view) {
						updateDatePickerList(MONTH_TYPE);
					} else if(index == R.id.year_view){
						updateDatePickerList(YEAR_TYPE);
					}
				}else {
					startDateTime = 0;
				}
			}
			cursor.close();
		}
		// Redraws even when the query returned null.
		mChartHelper.updateGraphicalView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HealthDayLog.i(TAG, "onCreate ======>");
	}

	@Override
	public void onResume() {
		// If the service's current settings belong to this device, their limits are used;
		// otherwise the stored settings for mDid are queried. If the service or its settings are
		// null, the earlier limits stay.
		HealthDayService health = HealthDayService.getInstance();
		if (health != null) {
			WSettings mWSettings = health.getCurrentWSettings();
			if (mWSettings != null) {
				if (mWSettings.getDid() == mDid) {
					upper = mWSettings.getHrUp();
					lower = mWSettings.getHrLow();
				} else {
					Cursor cursor = HealthControl.getInstance().queryWSettingsByDevId(mDid);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							WSettings settings = new WSettings(cursor);
							upper = settings.getHrUp();
							lower = settings.getHrLow();
						}
						cursor.close();
					}
				}
			}
		}
		// Each time the fragment resumes, the reading and picker range are reloaded.
		updateHeartRateItem();
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		unRegistObserver();
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		HealthDayLog.d(TAG, "-->" + "onDestroy");
		super.onDestroy();
		unRegistObserver();
		// Drops any pending reload so updateHeartRateItem does not run after destroy.
		mHandler.removeMessages(DATA_ONCHANGE);
	}

	private void showShareConfirm() {
		// The bitmap is taken once and shown in the dialog, and that same bitmap is saved when OK
		// is pressed; if saving returns null, nothing is shared.
		final Bitmap bitmap = mChartHelper.getChartViewBitmap();
		View v = View.inflate(getActivity(), R.layout.image_layout, null);
		ImageView shareimg = (ImageView) v.findViewById(R.id.health_share_image);
		shareimg.setImageBitmap(bitmap);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.share_file);
		builder.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						File file = Util.saveImage(bitmap);
						if (file != null) {
							shareFile(file);
						}
					}
				});
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.setView(v);
		builder.create().show();
	}

	/*
	 * Start the activity to share file
	 */
	private void shareFile(File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("image/*");
		Uri imageUri = Uri.fromFile(file);
		intent.putExtra(Intent.EXTRA_STREAM, imageUri);
		try {
			// Lets the user pick the target app; if none can take the intent, the error is only
			// logged.
			startActivity(Intent.createChooser(intent,getString(R.string.send_file)));
		} catch (ActivityNotFoundException e) {
			HealthDayLog.e(TAG, "Cannot find any activity", e);
		}
	}

	/**
	 * Each change cancels the pending message and posts a new one 1000 ms later, so a burst of
	 * inserts gives one reload about a second after the last one. The Handler is built with the
	 * looper of the thread that creates the fragment.
	 */
	private final ContentObserver mHeartrateObserver = new ContentObserver(new Handler()) {
		public void onChange(boolean selfChange) {
			mHandler.removeMessages(DATA_ONCHANGE);
			mHandler.sendEmptyMessageDelayed(DATA_ONCHANGE, 1000);
		}
	};

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DATA_ONCHANGE:
				updateHeartRateItem();
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Uses today as the date for the visible range.
	 */
	private void ChartSettings(XYMultipleSeriesRenderer multiRenderer) {
		ChartSettings(multiRenderer,new Date());
	}
	
	/**
	 * Util.queryDayView, queryMonthView or queryYearView returns the start and end of the period
	 * holding mDate, and that pair becomes the visible X range. The right pan limit goes past the
	 * end by 1, 15 or 35 days; hour is 3,600,000 ms.
	 */
	private void ChartSettings(XYMultipleSeriesRenderer multiRenderer, Date mDate) {
		long[] xRange = null;
		long left=0,right=0;
		long range = startDateTime;
		long hour = 1000 * 60 * 60;
		if (mChartHelper.getState() == ChartHelper.State.DAY) {
			xRange = Util.queryDayView(mDate);
			left = xRange[0];
			right = xRange[1] + (hour*24);
		}else if (mChartHelper.getState() == ChartHelper.State.MONTH) {
			xRange = Util.queryMonthView(mDate);
			left = xRange[0];
			right = xRange[1] +15*(hour*24);
		}else {
			xRange = Util.queryYearView(mDate);
			left = xRange[0];
			right = xRange[1] +35*(hour*24);
		}
		// The left limit is the earlier of startDateTime and the period start. For example, a
		// start of Jan 5 with a March view lets panning reach Jan 5. With startDateTime 0 the
		// limit becomes 0.
		range = range < left ? range : left;
		multiRenderer.setXAxisMin(xRange[0]); // 屏幕内显示范围
		multiRenderer.setXAxisMax(xRange[1]);
		
		// The visible Y range is fixed at 20–160, while pan and zoom allow 0–220.
		multiRenderer.setYAxisMin(20); // 屏幕内显示范围
		multiRenderer.setYAxisMax(160);
		
		double[] zoomR = {xRange[0], xRange[1],20, 160};
		multiRenderer.setInitialRange(zoomR);
		multiRenderer.setXTitle(getString(R.string.chart_x_title_times)); // X轴标题
		multiRenderer.setYTitle(getString(R.string.health_heart_rate_item_txt)); // Y轴标题
		
		multiRenderer.setAxesColor(Color.LTGRAY); // 坐标轴颜色
		multiRenderer.setLabelsColor(Color.DKGRAY); // 坐标刻度颜色
		
		multiRenderer.setShowBaseLine1(true);
		multiRenderer.setBaseLine1(lower);
		
		multiRenderer.setShowBaseLine2(true);
		multiRenderer.setBaseLine2(upper);
		
		double [] pan =new double[]{range,right,0,220};
		multiRenderer.setPanLimits(pan);
		
		double [] zoom =new double[]{range,right,0,220};
		multiRenderer.setZoomLimits(zoom);
		// The zoom-in limits are 12 on Y and 1,200,000 ms (20 minutes) on X.
		multiRenderer.setZoomInLimitY(12);
		multiRenderer.setZoomInLimitX(1200000);
		multiRenderer.setZoomButtonsVisible(true);
		
		multiRenderer.setShowLegend(false);
	}
	
    /**
     * Posts a JSON request with the base header built from 108 and a body of did and type 2.
     * Status 0 shows success, 12 shows the offline message, and any other status shows failure.
     */
    private void doRealTime(int did) {
        String jsonData;
        try {
			JSONObject jsonObject = HealthDayApplication
					.getBaseJson(108);
			JSONObject body = new JSONObject();
			body.put("did", did);
			body.put("type", 2);
			jsonObject.put("body", body);
			jsonData = jsonObject.toString();
			HealthDayLog.i(TAG, "doRealTime jsonData=" + jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}

		StringEntity entity = null;
		try {
			// If the entity can't be built, the method logs and returns without sending anything.
			entity = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}

        HttpUtil.post(getActivity(), Util.URI_APP_SERVER, entity, "application/json",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            // Decodes the body with the platform default charset. A null body or
                            // non-JSON reply throws inside the try and ends in the parsing-error
                            // toast.
                            String result = new String(responseBody);
                            JSONObject responseJson = new JSONObject(result);
                            HealthDayLog.i(TAG, "doRealTime  success=" + result);
                            int respStatus = responseJson.getInt("status");
                            if (respStatus == 0) {
                                showToast(R.string.request_realtime_hr_success);
                            } else if (respStatus == 12) { // 表示终端不在线
                                showToast(R.string.watch_not_online);
                            } else {
                                showToast(R.string.request_realtime_hr_failed);
                            }
                        } catch (Exception e) {
                        	HealthDayLog.e(TAG, e.toString());
                            showToast(R.string.data_parsing_exception);
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                            Throwable error) {
                        HealthDayLog.e(TAG, error.toString());
                        // Network or HTTP errors show a connection error toast.
                        showToast(R.string.network_connect_error_txt);
                    }
                });
    }
    
    private void showToast(int resID) {
        // Server callbacks can arrive after the fragment is detached, when getActivity() returns
        // null.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), resID, Toast.LENGTH_SHORT).show();
        }
    }
}
