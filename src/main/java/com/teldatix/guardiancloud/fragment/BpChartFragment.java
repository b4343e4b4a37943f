/*
 * Shows one device's blood-pressure readings for a chosen day, month or year, either as a
 * time-based line chart run by ChartHelper or as a bar chart built in this class. onCreateView
 * wires the list and share buttons, the chart-mode checkbox, the date picker and the
 * day/month/year tabs. Tabs rebuild the picker's date list, and picking a date sets the helper's
 * state, the axis settings and mUsedate before redrawing whichever chart the checkbox selects. A
 * content observer on the blood-pressure URI posts a delayed message whose handler calls
 * updateFocusItem. That call refreshes the headline reading, moves startDateTime and redraws the
 * current chart.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.teldatix.custom.view.CenterDatePicker;
import com.teldatix.custom.view.CenterDatePickerView;
import com.teldatix.guardiancloud.BloodpListActivity;
import com.teldatix.guardiancloud.ChartHelper;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.healthdb.HealthSettings;
import com.teldatix.guardiancloud.model.MonthAver;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class BpChartFragment extends Fragment {
    private static final String TAG = "DataFragment";

    /**
     * Holds the cursor from the most recent bar-chart update. Each update method closes it after
     * reading, and onDestroy closes it again if it is non-null.
     */
    Cursor mCursor;

    /**
     * Checked means bar chart. Its state decides which chart every refresh path redraws and which
     * view the share dialog captures.
     */
    CheckBox mChartModeChk;

    

    /**
     * Local midnight of the date in the data cursor's last row, or 0 when there are no rows.
     * updateDatePickerList walks back to it, and ChartSettings uses it as the left pan and zoom
     * limit.
     */
    long startDateTime = 0;

    /**
     * Reused list of picker entries. updateDatePickerList clears it, refills it and passes it to
     * the picker.
     */
    List<CenterDatePicker>  centerDateList;
    CenterDatePickerView mDatePicker;
    RadioGroup radioGroup;
    /**
     * These values go to updateDatePickerList and also serve as the second argument to
     * mDatePicker.setSelectDate.
     */
    private static final int DAY_TYPE = 0x01;
    private static final int MONTH_TYPE = 0x02;
    private static final int YEAR_TYPE = 0x03;

    TextView mShareBtn;
    TextView mListBtn;
    ChartHelper mChartHelper;
    /**
     * The renderers and series are paired by position in the bar chart: position 0 is diastolic
     * and position 1 is systolic.
     */
    XYSeriesRenderer dbpRenderer;
    XYSeriesRenderer sbpRenderer;
    /**
     * Set only when the bar mode is shown. The update*Chart methods repaint it after refilling the
     * shared dataset.
     */
    GraphicalView mChartView; //条形图
    XYSeries xySeriesDbp ;
    XYSeries xySeriesSbp ;
    /**
     * Device id read from the "DEV_DID" argument, 0 if absent. It filters every query and is
     * passed on to the list screen.
     */
    int mDid;
    /**
     * The period the picker last selected; it starts at now. The bar-chart queries derive their
     * start and end from it.
     */
    Date mUsedate;
    /**
     * Container that holds exactly one chart view at a time; every switch empties it before adding
     * the new view.
     */
    LinearLayout mLinearLayout;
    TextView valueTxt;
    TextView syncDateTxt;
    TextView valueUnit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // getArguments() returns null when the fragment was created without a Bundle, so the
        // fragment must be given arguments before it is shown.
        mDid = getArguments().getInt("DEV_DID", 0);
        View view = inflater.inflate(R.layout.fragment_chart_bp, null);
        mUsedate = new Date();
        mLinearLayout = (LinearLayout) view.findViewById(R.id.health_data_layout);
        syncDateTxt = (TextView) view.findViewById(R.id.health_data_item_date);
        valueTxt = (TextView) view.findViewById(R.id.health_data_item_data);
        valueUnit = (TextView) view.findViewById(R.id.health_data_item_data_unit);
        mListBtn = (TextView) view.findViewById(R.id.list_menu);
        mListBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), BloodpListActivity.class);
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
        
        mChartModeChk = (CheckBox)view.findViewById(R.id.chart_mode_chk);
        // Both branches empty the container and build a fresh view. The bar branch depends on
        // chartDatasetBar and chartRendererBar, which initBarChart fills later in this method, so
        // the listener must not fire before that.
        mChartModeChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                
                if(isChecked){
                    mLinearLayout.removeAllViews();
                    // Each toggle creates a new GraphicalView bound to the same dataset and
                    // renderer; updateChart then refills them for the selected tab.
                    mChartView = ChartFactory.getBarChartView(getActivity(), chartDatasetBar, chartRendererBar, BarChart.Type.DEFAULT);
                    mLinearLayout.addView(mChartView);
                    updateChart();
                }else{
                    mLinearLayout.removeAllViews();
                    mLinearLayout.addView(mChartHelper.createChartView(0.0f));
                    mChartHelper.updateGraphicalView();
                }
                
            }
        });

        mDatePicker = (CenterDatePickerView)view.findViewById(R.id.date_picker);
        centerDateList = new ArrayList<CenterDatePicker>();
        mDatePicker.setOnSelectListener(new CenterDatePickerView.onSelectListener() {
            
            @Override
            public void onSelect(CenterDatePicker centerDatePicker) {

                // The picker's state chooses both the helper's state and the line chart's x label
                // format: hour and minute for a day, day of month for a month, month number for a
                // year.
                if(centerDatePicker.getState() == CenterDatePicker.State.DAY){
                    mChartHelper.setState(ChartHelper.State.DAY);
                    chartRenderer.setXLabelDateFormat("HH:mm");
                }else if(centerDatePicker.getState() == CenterDatePicker.State.MONTH){
                    mChartHelper.setState(ChartHelper.State.MONTH);
                    chartRenderer.setXLabelDateFormat("dd");
                }else if(centerDatePicker.getState() == CenterDatePicker.State.YEAR){
                    mChartHelper.setState(ChartHelper.State.YEAR);
                    chartRenderer.setXLabelDateFormat("MM");
                }
              // This must run after setState because ChartSettings branches on the helper's state.
              // Storing mUsedate before the redraw lets the bar-chart query use the newly picked
              // period.
              ChartSettings(chartRenderer,centerDatePicker.mDate);
              mUsedate = centerDatePicker.mDate;
              if (mChartModeChk.isChecked()){
                  updateChart();
              } else {
                  mChartHelper.updateGraphicalView();
              }
                
            }
        });
        
        radioGroup=(RadioGroup) view.findViewById(R.id.rg_tab);
        // The tabs only rebuild the picker's date list through updateDatePickerList; any value
        // other than the three tab ids does nothing.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.day_view){
                    updateDatePickerList(DAY_TYPE);
                }else if(checkedId == R.id.month_view){
                    updateDatePickerList(MONTH_TYPE);
                }else if(checkedId == R.id.year_view) {
                    updateDatePickerList(YEAR_TYPE);
                }
            }
        });
        
        // The helper gets the device id, the two series names and the same blood-pressure URI that
        // the observer watches.
        mChartHelper = new ChartHelper(getActivity(), mDid, getString(R.string.chart_diastolic), 
                getString(R.string.chart_systolic), HealthSettings.Bloodp.CONTENT_URI);
        // chartRenderer must be set here because the picker's select listener writes its label
        // format and axes.
        chartRenderer = mChartHelper.getChartRenderer();
        // The one-argument form ends the axis at today and uses whatever state the helper starts
        // in.
        ChartSettings(chartRenderer);
        
        // When the helper reports a visible span, the picker moves to its midpoint. For example,
        // start 0 and end 86,400,000 give 43,200,000. Month state selects with DAY_TYPE, year
        // state with MONTH_TYPE, and any other state with 0.
        mChartHelper.setOnLongChangeListener(new ChartHelper.onLongChangeListener() {
            
            @Override
            public void onLongChange(long start, long end) {
               
                if(mChartHelper.getState() == ChartHelper.State.MONTH){
                    mDatePicker.setSelectDate((start+end)/2, DAY_TYPE);
                }else if(mChartHelper.getState() == ChartHelper.State.YEAR){
                    mDatePicker.setSelectDate((start+end)/2, MONTH_TYPE);
                }else{
                    mDatePicker.setSelectDate((start+end)/2, 0);
                }
            }
        });
        // Must come before the view choice below, because the bar view is built from the dataset
        // and renderer created here.
        initBarChart();

        if(mChartModeChk.isChecked()){
            mLinearLayout.removeAllViews();
            mChartView = ChartFactory.getBarChartView(getActivity(), chartDatasetBar, chartRendererBar, BarChart.Type.DEFAULT);
            mLinearLayout.addView(mChartView);
        }else{
            mLinearLayout.removeAllViews();
            mLinearLayout.addView(mChartHelper.createChartView(0.0f));
        }
        
        // The order matters. updateFocusItem sets startDateTime while no tab is checked yet, so it
        // builds no list. check(R.id.month_view) then fires the tab listener, which builds the
        // month list reaching back to that start.
        registObserver();
        updateFocusItem();
        radioGroup.check(R.id.month_view);
        return view;
    }
    
    XYMultipleSeriesRenderer chartRenderer;
    
    /**
     * Shared by every bar GraphicalView this fragment creates; the update*Chart methods clear and
     * refill them instead of replacing them.
     */
    private XYMultipleSeriesRenderer chartRendererBar ; 
    private XYMultipleSeriesDataset chartDatasetBar ; 
   
    
    /**
     * Builds the bar chart model. The diastolic series and renderer go in at position 0 and the
     * systolic pair at position 1, so the dataset and renderer stay matched. Values are printed on
     * the bars: centred for diastolic and right-aligned for systolic.
     */
    public void initBarChart(){
        
        
        
        chartRendererBar = new XYMultipleSeriesRenderer(); 

        chartRendererBar.setAxisTitleTextSize(20); //设置坐标轴标题文本大小 
        chartRendererBar.setChartTitleTextSize(20); //设置整个图表标题文本
        chartRendererBar.setLabelsTextSize(22); //设置轴标签文本大小 
        chartRendererBar.setLegendTextSize(22); //设置图例文本大小
        
        chartDatasetBar = new XYMultipleSeriesDataset();
       
        
        xySeriesDbp = new XYSeries(getString(R.string.chart_diastolic)); 
        xySeriesSbp = new XYSeries(getString(R.string.chart_systolic)); 
        chartDatasetBar.addSeries(xySeriesDbp); 
        chartDatasetBar.addSeries(xySeriesSbp);

        dbpRenderer = new XYSeriesRenderer(); 
        dbpRenderer.setColor(0xFF00C0FF); 
        dbpRenderer.setChartValuesTextAlign(Paint.Align.CENTER); 
        dbpRenderer.setDisplayChartValues(true); //显示柱值 
        dbpRenderer.setChartValuesTextSize(20); //设置图表中文本字体的大小
        dbpRenderer.setChartValuesSpacing(5f); //设置图表值与坐标轴的间距
        dbpRenderer.setLineWidth(3f); 
        dbpRenderer.setPointStyle(PointStyle.CIRCLE); 
        dbpRenderer.setPointStrokeWidth(8); //设置点的描边宽度

        chartRendererBar.addSeriesRenderer(0, dbpRenderer);

        sbpRenderer = new XYSeriesRenderer(); 
        sbpRenderer.setColor(0xFF14B9B5); 
        sbpRenderer.setChartValuesTextAlign(Paint.Align.RIGHT); 
        sbpRenderer.setDisplayChartValues(true);
        sbpRenderer.setChartValuesTextSize(20); //设置图表中文本字体的大小
        sbpRenderer.setChartValuesSpacing(5f); //设置图表值与坐标轴的间距
        sbpRenderer.setLineWidth(3f); 
        sbpRenderer.setPointStyle(PointStyle.CIRCLE); 
        sbpRenderer.setPointStrokeWidth(8); //设置点的描边宽度
        chartRendererBar.addSeriesRenderer(1, sbpRenderer); 

        chartRendererBar.setBarWidth(30);//设置标准条的宽度
        ChartSettingsBar(chartRendererBar);
        
        
        
    }
    
    private void ChartSettingsBar(XYMultipleSeriesRenderer renderer) {
        // Initial window is x 24 to 32 and y 0 to 200; updateYearChart, updateMonthChart and
        // updateDayChart overwrite the range and pan limits whenever they run.
        renderer.setRange(new double[] { 24, 32, 0, 200 });
        renderer.setMargins(new int[] { 10, 10, 60, 10 });
        renderer.setMarginsColor(0xFFFFFFFF); //设置边距颜色
        renderer.setBackgroundColor(0xFFFFFFFF);
        renderer.setApplyBackgroundColor(true);
        renderer.setAxesColor(Color.LTGRAY); //设置两个轴的颜色
        renderer.setXLabelsColor(Color.BLACK); // 设置X轴标签的颜色 
        renderer.setYLabelsColor(0, Color.BLACK);// 设置Y轴标签的颜色 
        // With no numeric x labels, only the text labels added through addXTextLabel by the update
        // methods appear.
        renderer.setXLabels(0); 
        renderer.setYLabels(12);
        renderer.setXLabelsAlign(Paint.Align.CENTER); // 将X轴标签对齐
        renderer.setYLabelsAlign(Paint.Align.LEFT);
        renderer.setShowGrid(true);
        renderer.setShowAxes(true);
        renderer.setZoomEnabled(false, false); //设置是否可以缩放XY轴
        renderer.setBarSpacing(0.9);
        renderer.setLabelsTextSize(22); //设置轴标签文本大小 
        renderer.setAxisTitleTextSize(20); //设置坐标轴标题文本大小 
        renderer.clearXTextLabels(); 

    
        renderer.setXTitle(getString(R.string.chart_x_title_times)); //设置X坐标轴的标题 
        renderer.setYTitle(getString(R.string.bp_chart_systolic_diastolic));
        renderer.setPanLimits(new double[] { 0, 32, 0, 220 });
        renderer.setPanEnabled(true);
    }
    
    /**
     * Fills the picker with the starts of periods from the current one back to the one holding
     * startDateTime. Each entry is inserted at position 0, so the list runs oldest to newest. The
     * loops are capped at 1000 days, 60 months or 5 years; with startDateTime 0 only the current
     * period is listed. Example: today is 15 March and startDateTime is 20 January, MONTH_TYPE.
     * The method adds 1 March and 1 February, then adds 1 January, which is at or before the
     * start, and stops, giving Jan, Feb, Mar.
     */
    public void updateDatePickerList(int typeb){
        centerDateList.clear();
        Calendar centerDateTmp = Calendar.getInstance();
        centerDateTmp.set(Calendar.HOUR_OF_DAY, 0);
        centerDateTmp.set(Calendar.MINUTE, 0);
        centerDateTmp.set(Calendar.SECOND, 0);
        centerDateTmp.set(Calendar.MILLISECOND, 0);
        switch (typeb) {
            case DAY_TYPE:
    
                if(startDateTime!=0){
                    for (int i = 0; i < 1000; i++) {  
                        centerDateList.add(0,new CenterDatePicker(centerDateTmp.getTime(),CenterDatePicker.State.DAY));
                        // The test runs after the add, so the period that contains startDateTime
                        // is always included. For days both sides are midnights, so reaching that
                        // day ends the loop.
                        if(centerDateTmp.getTimeInMillis()<=startDateTime){
                            break;
                        }
                        centerDateTmp.add(Calendar.DATE, -1);    
                    }
                }else{
                    centerDateList.add(0,new CenterDatePicker(centerDateTmp.getTime(),CenterDatePicker.State.DAY));
                }
    
                mDatePicker.setData(centerDateList);
                break;
    
            case MONTH_TYPE:
                // Month entries are the first of each month at midnight; year entries below are 1
                // January at midnight.
                centerDateTmp.set(Calendar.DATE, 1);
                if(startDateTime!=0){
                    for (int i = 0; i < 60; i++) {
                        centerDateList.add(0,new CenterDatePicker(centerDateTmp.getTime(),CenterDatePicker.State.MONTH));
                        if(centerDateTmp.getTimeInMillis()<=startDateTime){
                            break;
                        }
                        centerDateTmp.add(Calendar.MONTH, -1);
                    }
                }else{
                    centerDateList.add(0,new CenterDatePicker(centerDateTmp.getTime(),CenterDatePicker.State.MONTH));
    
                }
    
                mDatePicker.setData(centerDateList);
                break;
    
            case YEAR_TYPE:
                centerDateTmp.set(Calendar.DATE, 1);
                centerDateTmp.set(Calendar.MONTH,0);
                if(startDateTime!=0){

                    for (int i = 0; i < 5; i++) {
                        centerDateList.add(0,new CenterDatePicker(centerDateTmp.getTime(),CenterDatePicker.State.YEAR));
                        if(centerDateTmp.getTimeInMillis()<=startDateTime){
                            break;
                        }
                        centerDateTmp.add(Calendar.YEAR, -1);
                    }
                }else{
                    centerDateList.add(0,new CenterDatePicker(centerDateTmp.getTime(),CenterDatePicker.State.YEAR));
    
                }
    
    
                mDatePicker.setData(centerDateList);
                break;
    
            // Any other type leaves centerDateList cleared without calling setData.
            default:
                break;
        }
    }
    private final ContentObserver mDataObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // 合并短时间内的多次数据变化，只刷新一次
            mHandler.removeMessages(DATA_ONCHANGE);
            // Each change restarts the 1000 ms wait. For example, three changes 300 ms apart give
            // a single refresh 1000 ms after the last one.
            mHandler.sendEmptyMessageDelayed(DATA_ONCHANGE, 1000);
        }
    };
    public void registObserver() {
        // Passing true also reports changes to any URI below the blood-pressure URI.
        getActivity().getContentResolver().registerContentObserver(HealthSettings.Bloodp.CONTENT_URI, true, mDataObserver);
    }

    public void unRegistObserver() {
        // Balances registObserver and is called from onDestroyView.
        getActivity().getContentResolver().unregisterContentObserver(mDataObserver);
    }

    private static final int DATA_ONCHANGE = 4;
    private static final int BAR_NULL = 4;
    /**
     * Bound to the looper of the thread that creates the fragment. updateFocusItem touches views,
     * so that thread has to be the UI thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case DATA_ONCHANGE:
                    updateFocusItem();
                break;

            default:
                break;
            }
            super.handleMessage(msg);
        }
    };
    
    public void updateFocusItem() {
        // A delayed observer message can arrive after the fragment is detached; this guard stops
        // any view or resolver use then.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        // The selection is built by concatenation; for example, mDid 7 gives "did=7".
        Cursor c = HealthControl.getInstance().getDataByURI(
                "did" + "=" + mDid , HealthSettings.Bloodp.CONTENT_URI);
        if (c != null) {
            if(c.moveToFirst()){
	            	c.getInt(c.getColumnIndex("hr"));
	            	int sbp = c.getInt(c.getColumnIndex("sbp"));
	            	int dbp = c.getInt(c.getColumnIndex("dbp"));
	            	long datatime = c.getLong(c.getColumnIndex("datetime"));
	            	// Shows diastolic before systolic; for example, dbp 80 and sbp 120 display as
	            	// "80/120".
	            	valueTxt.setText(dbp +"/"+ sbp);
	            	syncDateTxt.setText(Util.formatDateTime(getActivity(), datatime, " "));
                valueUnit.setText("mmHg");
            }else{
            	// With no rows the text shows the placeholder string and today's date, and the
            	// unit is blanked.
            	valueTxt.setText(R.string.item_no_value);
            	syncDateTxt.setText(Util.formatDate(getActivity(), new Date().getTime()));
            	valueUnit.setText("");
            }
            // The last row's time, cut to local midnight, becomes the new start. A stored time of
            // 0 leaves the calendar at now, so the start becomes today's midnight.
            if(c.moveToLast()){
            	long datatime = c.getLong(c.getColumnIndex("datetime"));
            	Calendar centerDateTmp = Calendar.getInstance();
            	if(datatime!=0)centerDateTmp.setTimeInMillis(datatime);
            	centerDateTmp.set(Calendar.HOUR_OF_DAY, 0);
            	centerDateTmp.set(Calendar.MINUTE, 0);
            	centerDateTmp.set(Calendar.SECOND, 0);
            	centerDateTmp.set(Calendar.MILLISECOND, 0);
            	datatime = centerDateTmp.getTimeInMillis();
            	// The picker is rebuilt only when the start moves, so an unchanged start leaves
            	// its list as it is.
            	if(datatime != startDateTime){
            		startDateTime = datatime;
	    	 		int checkdID =radioGroup.getCheckedRadioButtonId();
	    	 		if(checkdID == R.id.day_view){
	    	 			updateDatePickerList(DAY_TYPE);
	    	 		}else if(checkdID == R.id.month_view){
	    	 			updateDatePickerList(MONTH_TYPE);
	    	 		}else if(checkdID == R.id.year_view){
	    	 			updateDatePickerList(YEAR_TYPE);
	    	 		}
            	}
            }else if(startDateTime != 0){
            	startDateTime = 0;
    	 		int checkdID =radioGroup.getCheckedRadioButtonId();
    	 		if(checkdID == R.id.day_view){
    	 			updateDatePickerList(DAY_TYPE);
    	 		}else if(checkdID == R.id.month_view){
    	 			updateDatePickerList(MONTH_TYPE);
    	 		}else if(checkdID == R.id.year_view){
    	 			updateDatePickerList(YEAR_TYPE);
    	 		}
            }else{
            	startDateTime = 0;
            }
            c.close();
        }
        // The chart is redrawn even when the query returned null.
        if (mChartModeChk.isChecked()){
            updateChart();
        } else {
            mChartHelper.updateGraphicalView();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HealthDayLog.i(TAG, "onCreate ======>");
    }

    @Override
    public void onResume() {
    		// Refreshes each time the fragment returns to the foreground, in addition to the
    		// refreshes the observer triggers.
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
        // Closes the cursor left by the most recent bar-chart update, if there is one.
        if (mCursor != null) {
            mCursor.close();
        }
        super.onDestroy();
        unRegistObserver();
    }

    /**
     * Captures the visible chart as a bitmap, returning quietly if that chart doesn't exist. It
     * previews the bitmap in a dialog. OK saves it through Util.saveImage and shares the file when
     * one comes back; Cancel only dismisses.
     */
    private void showShareConfirm() {
        final Bitmap shareBitmap;
        if (mChartModeChk.isChecked()){
	        	GraphicalView chart = mChartView;
	        	if(chart == null){
	        		return;
	        	}
	        	shareBitmap = chart.toBitmap();
        }else{
        	ChartHelper helper = mChartHelper;
        	if(helper == null){
        		return;
        	}
        	shareBitmap = helper.getChartViewBitmap();
        }
        View consentView = View.inflate(getActivity(), R.layout.image_layout, null);
        ImageView imageView = (ImageView) consentView.findViewById(R.id.health_share_image);
        imageView.setImageBitmap(shareBitmap);

        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.share_file)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        File file = Util.saveImage(shareBitmap);
                        if (file != null) {
                            shareFile(file);
                        }
                    }

                }).setNegativeButton(android.R.string.cancel, null)
                .setView(consentView)
                .create().show();
    }

    /**
     * Sends the image through a chooser as an ACTION_SEND stream with a file URI; if no activity
     * can handle it, the error is only logged.
     */
    private void shareFile(File file) {
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.send_file)));
        } catch (ActivityNotFoundException e) {
            HealthDayLog.e(TAG, "Cannot find any activity", e);
        }
    }
    /**
     * Uses today as the reference date, so the axis covers the current day, month or year.
     */
    private void ChartSettings(XYMultipleSeriesRenderer renderer) {
    	ChartSettings(renderer,new Date());
    }
    
    /**
     * Sets the line chart's visible x range to the period Util.query*View returns (position 0 is
     * the start, position 1 the end), with y fixed at 40 to 200. Panning and zooming span from
     * startDateTime to that end plus slack: one day for DAY, 15 days for MONTH and 35 days for
     * YEAR. Any state other than DAY or MONTH takes the year branch.
     */
    private void ChartSettings(XYMultipleSeriesRenderer renderer,Date edate) {
    		long startT = startDateTime;
    		long[] arraylong;
    		long end;
    		long timeOff;
    		if(mChartHelper.getState() == ChartHelper.State.DAY){
    			arraylong = Util.queryDayView(edate);
    			end = arraylong[1];
    			timeOff = 1000*60*60*24;
    		}else if(mChartHelper.getState() == ChartHelper.State.MONTH){
    			arraylong = Util.queryMonthView(edate);
    			end = arraylong[1];
    			// 15 days is 1,296,000,000 ms, which still fits in an int.
    			timeOff = 1000*60*60*15*24;
    		}else{
    			arraylong = Util.queryYearView(edate);
    			end = arraylong[1];
    			// The 1000L keeps the 35-day product, 3,024,000,000 ms, from overflowing int.
    			timeOff = 1000L*60*60*35*24;
    		}
    		end += timeOff;
    		renderer.setXAxisMin(arraylong[0]);
    		renderer.setXAxisMax(arraylong[1]);
        renderer.setYAxisMin(40);
        renderer.setYAxisMax(200);
        renderer.setInitialRange(new double[] { arraylong[0], arraylong[1], 40, 200 });
        renderer.setXTitle(getString(R.string.chart_x_title_times));
        renderer.setYTitle(getString(R.string.bp_chart_systolic_diastolic));
        renderer.setAxesColor(Color.LTGRAY);
        renderer.setLabelsColor(Color.DKGRAY);
        // With startDateTime 0 the lower limit is time 0.
        renderer.setPanLimits(new double[] { startT, end, 0, 220});
        renderer.setZoomLimits(new double[] { startT, end, 0, 220});
        // Zoom stops at a span of 12 on y and 1,200,000 ms, which is 20 minutes, on x.
        renderer.setZoomInLimitY(12);

        renderer.setZoomInLimitX(1200*1000);
        renderer.setZoomButtonsVisible(true);
        renderer.setShowLegend(true);
        renderer.setLegendTextSize(22);
    }
    
    /**
     * Month tab draws monthly bars, year tab draws one bar per month, and anything else, including
     * no tab checked, draws the day view.
     */
    private void updateChart() {
    	boolean isMonth,isYear;
    	int checkdID =radioGroup.getCheckedRadioButtonId();
		isMonth = checkdID == R.id.month_view;
		isYear = checkdID == R.id.year_view;
		
		if(isMonth){
			updateMonthChart();
		}else if(isYear){
			updateYearChart();
		}else{
			updateDayChart();
		}
    }
    
    
    /**
     * Queries 1 January of mUsedate's year up to the next 1 January and plots one averaged bar
     * pair per month. Rows are grouped only against the last group, so a single average per month
     * needs the rows to arrive grouped by month. A month that reappears after another one starts a
     * new group.
     */
    public void updateYearChart(){

        Calendar centerDateTmp = Calendar.getInstance();
        centerDateTmp.setTime(mUsedate);
        centerDateTmp.set(Calendar.MONTH, 0);
        centerDateTmp.set(Calendar.DAY_OF_MONTH,1);
        centerDateTmp.set(Calendar.HOUR_OF_DAY, 0);
        centerDateTmp.set(Calendar.MINUTE, 0);
        centerDateTmp.set(Calendar.SECOND, 0);
        centerDateTmp.set(Calendar.MILLISECOND, 0); 
        
        long curTimeMills = centerDateTmp.getTimeInMillis();
        centerDateTmp.add(Calendar.YEAR, 1);
        long nextTimeMills = centerDateTmp.getTimeInMillis();
        
        
        mCursor = HealthControl.getInstance().getDataByURI(mDid, curTimeMills, nextTimeMills, HealthSettings.Bloodp.CONTENT_URI);
    
        Log.i("TAG", "======mCursor.count===="+(mCursor != null ? mCursor.getCount() : 0));
        
        
       int index = 0;
       // The dataset is emptied and the series are re-added at the end in the same order, so
       // positions 0 and 1 keep matching the two renderers.
       chartDatasetBar.clear();
       xySeriesDbp.clear(); 
       xySeriesSbp.clear();
       // Clearing the labels stops labels from a previous period or mode from staying on the axis.
       chartRendererBar.clearXTextLabels();
       //取月平均值，每个月一个点
       List<MonthAver> monthAverList = mMonthAverList;
       monthAverList.clear();
       int dbp;
       int sbp;
       
       long datatime ;
    
       if (mCursor != null) {
           while (mCursor.moveToNext()) {
               mCursor.getInt(mCursor.getColumnIndex("hr"));
             sbp = mCursor.getInt(mCursor.getColumnIndex("sbp"));
              dbp = mCursor.getInt(mCursor.getColumnIndex("dbp"));
               datatime = mCursor.getLong(mCursor.getColumnIndex("datetime"));  
               
               
               if(index == 0){
                    monthAverList.add(new MonthAver(dbp,sbp,datatime));
               } else {
                   //寻找是否有同月的平均，若没有，新建
                   int size = monthAverList.size();
                   MonthAver monthAver = monthAverList.get(size-1);  //取链表最后一个
                   if(monthAver.isSameMonth(datatime)){  //属于同月
                       monthAver.addValue(dbp, sbp);
                       // Removing the last element and adding it back leaves the same object in
                       // the same final position.
                       monthAverList.remove(size-1);
                       monthAverList.add(monthAver);
                   } else {   //不属于同月的
                       monthAverList.add(new MonthAver(dbp,sbp,datatime));
                   }
                   
               }
                
               index++;
           }
           mCursor.close();
           
         //每个月新建一点，每个点的值为该月的平均值
           for(int i = 0; i <= 12;i++){  //0为空
               xySeriesDbp.add(i, Double.MAX_VALUE); 
               xySeriesSbp.add(i, Double.MAX_VALUE);
               if(i == 0){
                   chartRendererBar.addXTextLabel(i, "");
               }else{
                   chartRendererBar.addXTextLabel(i, i+"月");
               }
              
           }
           Log.i("TAG", "======mMonthAverList==size()=="+monthAverList.size());
           for(int i = 0; i< monthAverList.size(); i++){
               MonthAver monthAver = monthAverList.get(i);
               
               Log.i("TAG", "======monthAver===="+monthAver.curMonth);
               // remove takes a position, and the three-argument add inserts at a position with
               // the given x. Because the slots were added in order, position curMonth holds x
               // curMonth, so the placeholder is swapped for the group's average. Value 1 is
               // diastolic and value 2 is systolic, following the constructor order.
               xySeriesDbp.remove( monthAver.curMonth);
               xySeriesSbp.remove( monthAver.curMonth);
               xySeriesDbp.add( monthAver.curMonth,monthAver.curMonth, monthAver.getValue1Aver()); 
               xySeriesSbp.add( monthAver.curMonth,monthAver.curMonth, monthAver.getValue2Aver());
           }
           
           chartDatasetBar.addSeries(xySeriesDbp);
           chartDatasetBar.addSeries(xySeriesSbp);
           
           // Shows all twelve slots at once and allows panning up to x 15.
           chartRendererBar.setRange(new double[] { 0, 12, 0, 200 });
           chartRendererBar.setBarSpacing(0.9);
          
           chartRendererBar.setPanLimits(new double[] { 0, 15, 0, 220 });
       } else {
           // With a null cursor both series are still re-added, empty, so the dataset keeps its
           // two positions.
           chartDatasetBar.addSeries(xySeriesDbp);
           chartDatasetBar.addSeries(xySeriesSbp);
       }
       mChartView.repaint();
       mChartView.invalidate();
   }
    /**
     * Reused by every year update and cleared at the start of each.
     */
    List<MonthAver> mMonthAverList = new ArrayList<MonthAver>();
    /**
     * Queries from the first of mUsedate's month to the first of the next month. Each row becomes
     * a bar pair at x = row index + 4, labelled with month-day over hour:minute, so the first
     * reading sits at x 4.
     */
    public void updateMonthChart() {
        Calendar centerDateTmp = Calendar.getInstance();
        centerDateTmp.setTime(mUsedate);
        centerDateTmp.set(Calendar.DAY_OF_MONTH,1);
        centerDateTmp.set(Calendar.HOUR_OF_DAY, 0);
        centerDateTmp.set(Calendar.MINUTE, 0);
        centerDateTmp.set(Calendar.SECOND, 0);
        centerDateTmp.set(Calendar.MILLISECOND, 0); 
        
        long curTimeMills = centerDateTmp.getTimeInMillis();
        centerDateTmp.add(Calendar.MONTH, 1);
        long nextTimeMills = centerDateTmp.getTimeInMillis();
        
        
        mCursor = HealthControl.getInstance().getDataByURI(mDid, curTimeMills, nextTimeMills, HealthSettings.Bloodp.CONTENT_URI);
    
        Log.i("TAG", "======mCursor.count===="+(mCursor != null ? mCursor.getCount() : 0));
        
        
       int dbp;
       int sbp;
       int index = 0;
       long datatime ;
       chartDatasetBar.clear();
       xySeriesDbp.clear(); 
       xySeriesSbp.clear();
       chartRendererBar.clearXTextLabels();
       if (mCursor != null) {
           while (mCursor.moveToNext()) {
               mCursor.getInt(mCursor.getColumnIndex("hr"));
             sbp = mCursor.getInt(mCursor.getColumnIndex("sbp"));
              dbp = mCursor.getInt(mCursor.getColumnIndex("dbp"));
               datatime = mCursor.getLong(mCursor.getColumnIndex("datetime"));  
              

               xySeriesDbp.add(index+4, dbp); 
               xySeriesSbp.add(index+4, sbp);
               
               String sdate = Util.formatDateTime(new Date(datatime), "MM-dd\nkk:mm");
               
               chartRendererBar.addXTextLabel(index+4, sdate);
                
               index++;
           
           }
           // The count is read before the cursor is closed.
           double mMax = mCursor.getCount();
           mCursor.close();
           chartDatasetBar.addSeries(xySeriesDbp);
           chartDatasetBar.addSeries(xySeriesSbp);
           
           // For n rows this shows x from n-4 to n+4, which frames the last eight bars. For
           // example, n = 10 gives 6 to 14, covering readings 3 to 10 at x 6 to 13.
           double mMinx = mMax-8 + 4;
           
           Log.i("TAG", "======xMax===="+mMax);
           
           // With at most two readings the window is fixed at 0 to 8. One bar pair gets spacing
           // 0.5; zero or two pairs get 0.3.
           if(mMax <= 2){//不超过两个点
               chartRendererBar.setRange(new double[] { 0, 8, 0, 200 });
               if(index == 1)
                   chartRendererBar.setBarSpacing(0.5);
               else
                   chartRendererBar.setBarSpacing(0.3);
           } else { 
               double[] range = new double[] { mMinx, mMax+4, 0, 200 };
               chartRendererBar.setRange(range);
               
               chartRendererBar.setBarSpacing(0.3);
           }
          
           // Panning runs from 0 to n + 8; for example, 10 readings allow 0 to 18.
           chartRendererBar.setPanLimits(new double[] { 0, mMax+8, 0, 220 });
       } else {
           chartDatasetBar.addSeries(xySeriesDbp);
           chartDatasetBar.addSeries(xySeriesSbp);
       }
       mChartView.repaint();
       mChartView.invalidate();
   }
    
    /**
     * Same layout as updateMonthChart but over midnight to the next midnight of mUsedate. The bar
     * spacing differs: 0.01 for one reading and 0.9 otherwise.
     */
    public void updateDayChart() {
    	Calendar centerDateTmp = Calendar.getInstance();
    	centerDateTmp.setTime(mUsedate);
        centerDateTmp.set(Calendar.HOUR_OF_DAY, 0);
        centerDateTmp.set(Calendar.MINUTE, 0);
        centerDateTmp.set(Calendar.SECOND, 0);
        centerDateTmp.set(Calendar.MILLISECOND, 0); 
        
        long curTimeMills = centerDateTmp.getTimeInMillis();
        centerDateTmp.add(Calendar.DATE, 1);
        long nextTimeMills = centerDateTmp.getTimeInMillis();
        
     
        mCursor = HealthControl.getInstance().getDataByURI(mDid, curTimeMills, nextTimeMills, HealthSettings.Bloodp.CONTENT_URI);
    
       
       int dbp;
       int sbp;
       int index = 0;
       long datatime ;
       chartDatasetBar.clear();
       xySeriesDbp.clear(); 
       xySeriesSbp.clear();
       chartRendererBar.clearXTextLabels();
       if (mCursor != null) {
           while (mCursor.moveToNext()) {
               mCursor.getInt(mCursor.getColumnIndex("hr"));
             sbp = mCursor.getInt(mCursor.getColumnIndex("sbp"));
              dbp = mCursor.getInt(mCursor.getColumnIndex("dbp"));
               datatime = mCursor.getLong(mCursor.getColumnIndex("datetime"));  
              

               xySeriesDbp.add(index+4, dbp); 
               xySeriesSbp.add(index+4, sbp);
               
               String sdate = Util.formatDateTime(new Date(datatime), "MM-dd\nkk:mm");
               
               chartRendererBar.addXTextLabel(index+4, sdate);
                
               index++;
           
           }
           double mMax = mCursor.getCount();
           mCursor.close();
           chartDatasetBar.addSeries(xySeriesDbp);
           chartDatasetBar.addSeries(xySeriesSbp);
           
           // Same window rule as the month view: n = 5 gives x 1 to 9, which includes every bar
           // from x 4 to 8.
           double mMinx = mMax-8 + 4;
           
           Log.i("TAG", "======xMax===="+mMax);
           
           if(mMax <= 2){//不超过两个点
               chartRendererBar.setRange(new double[] { 0, 8, 0, 200 });
               if(index == 1)
                   chartRendererBar.setBarSpacing(0.01);
               else
                   chartRendererBar.setBarSpacing(0.9);
           } else { 
               double[] range = new double[] { mMinx, mMax+4, 0, 200 };
               chartRendererBar.setRange(range);
               
               chartRendererBar.setBarSpacing(0.9);
           }
          
           chartRendererBar.setPanLimits(new double[] { 0, mMax+8, 0, 220 });
       } else {
           chartDatasetBar.addSeries(xySeriesDbp);
           chartDatasetBar.addSeries(xySeriesSbp);
       }
       mChartView.repaint();
       mChartView.invalidate();
   }
    
}
