/*
 * Shows one device's blood glucose readings as a scrollable chart, with a date picker, a summary
 * of one reading, and buttons to open the list screen and share the chart. onCreateView builds the
 * views and a ChartHelper over the BloodGlucose content URI, registers a content observer, loads
 * the summary, then checks the month tab so the picker list is built. Content changes are batched
 * by a Handler into one refresh a second later, and each refresh may rebuild the picker list from
 * the earliest recorded day. Picking a date resets the chart's state and axis range, and panning
 * the chart moves the picker's selection back.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.teldatix.custom.view.CenterDatePicker;
import com.teldatix.custom.view.CenterDatePickerView;
import com.teldatix.guardiancloud.BgListActivity;
import com.teldatix.guardiancloud.ChartHelper;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.healthdb.HealthSettings;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class BgChartFragment extends Fragment {
	private final static String TAG = "BgChartFragment";
	/**
	 * Device id read from the "DEV_DID" argument, defaulting to 0. It filters the query and is
	 * passed to the chart helper and the list screen.
	 */
	int mDid; 
	ChartHelper mChartHelper;
	Cursor mCursor;
	List<CenterDatePicker>  centerDateList;
	CenterDatePickerView mDatePicker;
	
	RadioGroup radioGroup;
	Date mUsedate;
	TextView valueTxt;
	TextView tipTxt;
	TextView syncDateTxt;
	
	TextView mListBtn;
	TextView mShareBtn;
	
	
	LinearLayout mLinearLayout;
	/**
	 * Codes 1 to 3 select the picker granularity in updateDatePickerList, and code 4 is the
	 * message code for a delayed data refresh.
	 */
	private static final int DAY_TYPE = 1;
	private static final int MONTH_TYPE = 2;
	private static final int YEAR_TYPE = 3;	
	private static final int DATA_ONCHANGE = 4;	
	private XYMultipleSeriesRenderer chartRenderer;	

	/**
	 * Midnight of the day taken from the cursor's last row, or 0 when there is no data. It bounds
	 * how far back the picker list reaches and sets the lower pan and zoom limit on the X axis.
	 */
	long startDateTime = 0;
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) { 
        // getArguments() must be non-null here, or the next line throws.
        Bundle bd=getArguments();
        mDid=bd.getInt("DEV_DID", 0); 	        
		View view = inflater.inflate(R.layout.fragment_chart_bg, null);
		mUsedate=new Date();
		mLinearLayout=(LinearLayout)view.findViewById(R.id.health_data_layout);
		syncDateTxt=(TextView)view.findViewById(R.id.health_data_item_date);
		valueTxt=(TextView)view.findViewById(R.id.health_data_item_data);
		tipTxt=(TextView)view.findViewById(R.id.health_data_item_tip);
		
		mListBtn=(TextView)view.findViewById(R.id.list_menu);
		mListBtn.setOnClickListener(new View.OnClickListener(){			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(getActivity(), BgListActivity.class);
				intent.putExtra("DEV_DID", mDid);
				startActivity(intent);
			}
		});
		
		mShareBtn=(TextView)view.findViewById(R.id.share_menu);
		mShareBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showShareConfirm();
			}
		});

		mDatePicker=(CenterDatePickerView)view.findViewById(R.id.date_picker);
		centerDateList=new ArrayList<CenterDatePicker>();
		mDatePicker.setOnSelectListener(new CenterDatePickerView.onSelectListener(){
			@Override
			public void onSelect(CenterDatePicker mCenterDate) {
				// Each picker granularity sets the matching chart state and an X label format:
				// hours and minutes for a day, day of month for a month, month number for a year.
				if(mCenterDate.getState()==CenterDatePicker.State.DAY){
					mChartHelper.setState(ChartHelper.State.DAY);
					chartRenderer.setXLabelDateFormat("HH:mm");
				}else if(mCenterDate.getState()==CenterDatePicker.State.MONTH){
					mChartHelper.setState(ChartHelper.State.MONTH);
					chartRenderer.setXLabelDateFormat("dd");
				}else if(mCenterDate.getState()==CenterDatePicker.State.YEAR){
					mChartHelper.setState(ChartHelper.State.YEAR);
					chartRenderer.setXLabelDateFormat("MM");
				}						
				
				// ChartSettings reads the state set just above, so these calls must stay in this
				// order before the redraw.
				Date mDate=mCenterDate.mDate;
				ChartSettings(chartRenderer,mDate);	
				mChartHelper.updateGraphicalView();
			}});	
        //选中天、月、年时RadioGroup里对应的控件
		radioGroup=(RadioGroup)view.findViewById(R.id.rg_tab);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) { 
					if(checkedId==R.id.day_view){
					    //天
						updateDatePickerList(DAY_TYPE);
					}else if(checkedId==R.id.month_view){
					    //月
						updateDatePickerList(MONTH_TYPE);
					}else if(checkedId==R.id.year_view){
					    //年
						updateDatePickerList(YEAR_TYPE);
					}
			}
        });
        
        // The helper must exist before ChartSettings runs, because ChartSettings asks it for the
        // current state.
        mChartHelper = new ChartHelper(getActivity(),mDid,getString(R.string.fasting_blood_glucose),getString(R.string.postprandial_blood_sugar),getString(R.string.glucose_2_hours),HealthSettings.BloodGlucose.CONTENT_URI);          
        chartRenderer=mChartHelper.getChartRenderer();
        ChartSettings(chartRenderer);
		mLinearLayout.addView(mChartHelper.createChartView(0f));
		mChartHelper.setOnLongChangeListener(new ChartHelper.onLongChangeListener() {
			
			@Override
			public void onLongChange(long minLong, long maxLong) {
				// Selects the centre of the visible range. For example, a range from day 0 to day
				// 4 selects day 2. The second argument is 1 for month, 2 for year and 0 otherwise.
				if(mChartHelper.getState()==ChartHelper.State.MONTH){
					mDatePicker.setSelectDate((minLong+maxLong)/2, 1);
				}else if(mChartHelper.getState()==ChartHelper.State.YEAR){
					mDatePicker.setSelectDate((minLong+maxLong)/2, 2);
				}else{
					mDatePicker.setSelectDate((minLong+maxLong)/2, 0);
				}
			}
		});
		// The order matters: updateBloodgItem sets startDateTime first, so when the month tab is
		// checked its listener builds the picker list with that bound.
		registObserver();
		updateBloodgItem();
		radioGroup.check(R.id.month_view);
		
		return view;
	}
	
	/**
	 * Walks back from today's midnight one unit at a time, putting each entry at the front, and
	 * stops after adding the first one at or before startDateTime. The result runs from oldest to
	 * newest and is capped at 1000 days, 60 months or 5 years. For example, today Mar 10 with a
	 * start of Mar 8 gives [Mar 8, Mar 9, Mar 10]. When startDateTime is 0, only the current unit
	 * is listed.
	 */
	public void updateDatePickerList(int type){
		centerDateList.clear();

		Calendar cal=Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		if(type==DAY_TYPE){	
			if(startDateTime!=0){
				for(int i=0;i<1000;i++){
					centerDateList.add(0,new CenterDatePicker(cal.getTime(),CenterDatePicker.State.DAY));
				    if(cal.getTimeInMillis()<=startDateTime){
				    	break;
				    }
				    cal.add(Calendar.DATE, -1);
				}
			}else{
				centerDateList.add(0,new CenterDatePicker(cal.getTime(),CenterDatePicker.State.DAY));
			}			
			mDatePicker.setData(centerDateList);
		} else if (type == MONTH_TYPE) {
			// Month entries fall on the 1st. With a start of Jan 15 and today Mar 10, the entries
			// are Mar 1, Feb 1 and Jan 1, and the loop stops at Jan 1 because it is not after Jan
			// 15.
			cal.set(Calendar.DATE, 1);
			if(startDateTime!=0){
			    for (int i = 0; i < 60; i++) {
				    centerDateList.add(0, new CenterDatePicker(cal.getTime(),CenterDatePicker.State.MONTH));
				    if(cal.getTimeInMillis()<=startDateTime){
				    	break;
				    }
				    cal.add(Calendar.MONTH, -1);
			    }
			}else{
				centerDateList.add(0,new CenterDatePicker(cal.getTime(),CenterDatePicker.State.MONTH));
			}		
			mDatePicker.setData(centerDateList);
		} else if (type == YEAR_TYPE) {
			// Year entries fall on Jan 1 of each year.
			cal.set(Calendar.DATE, 1);
			cal.set(Calendar.MONTH, 0);
			if(startDateTime!=0){
			    for (int i = 0; i < 5; i++) {
				    centerDateList.add(0, new CenterDatePicker(cal.getTime(),CenterDatePicker.State.YEAR));
				    if(cal.getTimeInMillis()<=startDateTime){
				    	break;
				    }
				    cal.add(Calendar.YEAR, -1);
			    }
			}else{
				centerDateList.add(0,new CenterDatePicker(cal.getTime(),CenterDatePicker.State.YEAR));
			}	
			mDatePicker.setData(centerDateList);
		}
		 
	}
	
	/**
	 * Passing true also reports changes to URIs below CONTENT_URI.
	 */
	public void registObserver(){
		getActivity().getContentResolver().registerContentObserver(HealthSettings.BloodGlucose.CONTENT_URI,
				true, mDataObserver);		
	}
	
	/**
	 * Paired with registObserver. It runs in onDestroyView, and each new view registers again in
	 * onCreateView.
	 */
	public void unRegistObserver(){
		getActivity().getContentResolver().unregisterContentObserver(mDataObserver);
	}
	
	private final ContentObserver mDataObserver = new ContentObserver(new Handler()) {  
	    	      
	    @Override
	    public void onChange(boolean selfChange) {  
	        // Removing the pending message first means a burst of changes causes only one refresh,
	        // one second after the last change.
	        mHandler.removeMessages(DATA_ONCHANGE);
	        mHandler.sendEmptyMessageDelayed(DATA_ONCHANGE, 1000);	          
	    }  
	};
	
	private final Handler mHandler = new Handler(){ 
        @Override
        public void handleMessage(Message msg){  
        	switch(msg.what){  
        	   case DATA_ONCHANGE:
        		    updateBloodgItem();
        		break;     	
        	}  
        	super.handleMessage(msg);  
        }  
	};
	
	public void updateBloodgItem(){ 	
		// The delayed message or onResume may run while the fragment is not attached, and
		// getString would then fail.
		if(getActivity()==null || !isAdded())
			return;
		
		String strF=getString(R.string.health_blood_glucose_uint_txt);
		
		String where="did="+mDid;
		float gluValue=0;
        long dateTime=0;  
        int type=0; 
		// This local cursor is opened and closed within this method, separate from the mCursor
		// field.
		Cursor mCursor=HealthControl.getInstance().getDataByURI(where,HealthSettings.BloodGlucose.CONTENT_URI);
		if(mCursor!=null){
			if(mCursor.moveToFirst()){
				gluValue = mCursor.getFloat(mCursor.getColumnIndex("gluvalue"));
	            dateTime=mCursor.getLong(mCursor.getColumnIndex("datetime"));
	            type=mCursor.getInt(mCursor.getColumnIndex("type"));
	            
	            // Shows one decimal place, so 6.47 displays as "6.5".
	            DecimalFormat df = new DecimalFormat("0.0");
			    valueTxt.setText(String.format(strF, df.format(gluValue)));
				syncDateTxt.setText(Util.formatDateTime(getActivity(), dateTime," "));				
			    // Type 0 shows the unconfirmed hint, and types 1 to 3 use the same labels as the
			    // chart series. Any other value leaves the previous tip text in place.
			    if(type==0){
					tipTxt.setText(R.string.help_tip_view_unconfirmed);
			    }else if(type==1){
			    	tipTxt.setText(R.string.fasting_blood_glucose);
			    }else if(type==2){
			    	tipTxt.setText(R.string.postprandial_blood_sugar);
			    }else if(type==3){
			    	tipTxt.setText(R.string.glucose_2_hours);
			    }
				
			}else{
				// With no rows, the value shows a no-value text and the date shows today. The tip
				// is left unchanged.
				valueTxt.setText(R.string.item_no_value);
				syncDateTxt.setText(Util.formatDate(getActivity(), (new Date()).getTime()));
			}
			if(mCursor.moveToLast()){
				long mStartDateTime=mCursor.getLong(mCursor.getColumnIndex("datetime"));
				Calendar cal=Calendar.getInstance();
				// A stored datetime of 0 falls back to the current time. After truncation to
				// midnight, startDateTime is therefore nonzero whenever a row exists.
				if(mStartDateTime!=0){
				    cal.setTimeInMillis(mStartDateTime);
				}
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				mStartDateTime=cal.getTimeInMillis();
				// The picker list is rebuilt only when the start day changes, so ordinary data
				// updates keep the user's picker position.
				if(mStartDateTime!=startDateTime){
					startDateTime=mStartDateTime;
			  		
					int checkedId=radioGroup.getCheckedRadioButtonId();
					if(checkedId==R.id.day_view){
					    //天
						updateDatePickerList(DAY_TYPE);
					}else if(checkedId==R.id.month_view){
					    //月
						updateDatePickerList(MONTH_TYPE);
					}else if(checkedId==R.id.year_view){
					    //年
						updateDatePickerList(YEAR_TYPE);
					}			
				}				
			}else{
				// The data has become empty, so startDateTime is reset and the picker is rebuilt
				// to hold only the current unit.
				if(startDateTime!=0){
					startDateTime=0;
					int checkedId=radioGroup.getCheckedRadioButtonId();
					if(checkedId==R.id.day_view){
					    //天
						updateDatePickerList(DAY_TYPE);
					}else if(checkedId==R.id.month_view){
					    //月
						updateDatePickerList(MONTH_TYPE);
					}else if(checkedId==R.id.year_view){
					    //年
						updateDatePickerList(YEAR_TYPE);
					}
				}else{
					startDateTime=0;
				}				
			}
			mCursor.close();
		}		
		// The chart is redrawn even when the query returned no cursor.
		mChartHelper.updateGraphicalView();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HealthDayLog.i(TAG, "onCreate ======>");
	}
	@Override
	public void onResume() {
		super.onResume();
		updateBloodgItem();
	}
	
	@Override
	public void onDestroyView() {
		// The observer is unregistered before the view goes away so that delayed refreshes do not
		// keep touching the old views.
		unRegistObserver();
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		HealthDayLog.d(TAG, "-->onDestroy");
		super.onDestroy();
	}
	
    private void showShareConfirm(){
    	// The bitmap is captured once here, so the preview and the shared file both show the chart
    	// as it was when share was tapped.
    	final Bitmap bitmap=mChartHelper.getChartViewBitmap();
    	View view=View.inflate(getActivity(), R.layout.image_layout, null);
    	ImageView img=(ImageView)view.findViewById(R.id.health_share_image);		    			
    	img.setImageBitmap(bitmap);
    	
    	AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.share_file);    		
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog,	int which) {		 		
				// If saving returns null, nothing is shared and no message is shown.
				File mFile=Util.saveImage(bitmap);
				if(mFile!=null){
					shareFile(mFile);
				}
			}
		});
		
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.setView(view);
		builder.create().show();
    }
    
    private void shareFile(File file){
    	Intent intent=new Intent();
    	intent.setAction(Intent.ACTION_SEND);    
    	intent.setType("image/*");  //设置分享内容的类型
    	intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
    	try {
    		startActivity(Intent.createChooser(intent,getString(R.string.send_file)));
    	}catch (ActivityNotFoundException ex) {
    		HealthDayLog.e(TAG, "Cannot find any activity", ex);
    	}
    }
	
    //设置属性 
    private void ChartSettings(XYMultipleSeriesRenderer renderer){
    	Date mDate=new Date();
    	ChartSettings(renderer,mDate);
    }
    
    private void ChartSettings(XYMultipleSeriesRenderer renderer,Date mDate){
    	long initStartDate=0;
		long initEndDate=0;
		long  initaddDate=0;
		// Each query*View returns a {start, end} pair for the visible window. The extra span lets
		// panning go beyond the end by one day, 15 days or 35 days. 35 days is 3,024,000,000 ms,
		// which overflows int, so that product uses 35L. 15 days is 1,296,000,000 ms, which still
		// fits in an int.
		if(mChartHelper.getState()==ChartHelper.State.DAY){
			long qDate[]=Util.queryDayView(mDate);
			initStartDate=qDate[0];
			initEndDate=qDate[1];
			initaddDate=24*60*60*1000;
		}else if(mChartHelper.getState()==ChartHelper.State.MONTH){
			long qDate[]=Util.queryMonthView(mDate);
			initStartDate=qDate[0];
			initEndDate=qDate[1];
			initaddDate=15*24*60*60*1000;
		}else{
			long qDate[]=Util.queryYearView(mDate);
			initStartDate=qDate[0];
			initEndDate=qDate[1];
			initaddDate=35L*24*60*60*1000;
		}
		
		// When startDateTime is 0, panning and zooming can reach back to the epoch.
		long minXdate=startDateTime;
		long maxXdate=initEndDate+initaddDate;
    	renderer.setXAxisMin(initStartDate);
	    renderer.setXAxisMax(initEndDate);
	    // The Y axis shows 0 to 25 at first, while panning and zooming may reach 30.
	    renderer.setYAxisMin(0);
	    renderer.setYAxisMax(25);
	    renderer.setInitialRange(new double[]{initStartDate, initEndDate, 0, 25}); 
		renderer.setXTitle(getString(R.string.chart_x_title_times));//设置X轴的标题
	    renderer.setYTitle(getString(R.string.health_bloodg_item_txt));//设置Y轴的标题
	    renderer.setAxesColor(Color.LTGRAY);//此处设置坐标轴的颜色
	    renderer.setLabelsColor(Color.DKGRAY);//此处设置轴标签的颜色
	    renderer.setPanLimits(new double[] { minXdate, maxXdate, 0, 30});
	    renderer.setZoomLimits(new double[] { minXdate, maxXdate, 0, 30});
	    renderer.setZoomInLimitY(12); // 设置缩放地最小值y属性  
	    // The X axis cannot be zoomed in below 20 minutes (1,200,000 ms), and the Y axis not below
	    // a span of 12.
	    renderer.setZoomInLimitX(20*60*1000);
	    renderer.setZoomButtonsVisible(true);//缩放按钮设置
	    renderer.setShowLegend(true);
	    renderer.setLegendTextSize(22f);
    }
}
