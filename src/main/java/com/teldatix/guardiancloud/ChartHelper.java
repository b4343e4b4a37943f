/*
 * Draws up to three time series of one device's health readings as an AChartEngine time chart and
 * reloads them from HealthControl each time the visible time range changes. A touch-up or an
 * updateGraphicalView call posts the visible x-axis range to mHandler. The handler starts at most
 * one WorkThread at a time and keeps only the newest range that arrives while a query is running.
 * The thread chooses its query from dataUri, fills the shared x/y arrays and posts DATASET_READY.
 * updateChartView then rebuilds the series from those arrays and posts DATASET_UPDATE, which
 * starts the pending range if there is one.
 */
package com.teldatix.guardiancloud;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.teldatix.guardiancloud.bean.DataBg;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.healthdb.HealthSettings;
import com.teldatix.guardiancloud.model.AverHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.PanListener;
import org.achartengine.tools.ZoomEvent;
import org.achartengine.tools.ZoomListener;

/**
 * The number of titles passed to the constructor sets how many series exist: title2 and title3 are
 * null unless given, and every later step checks the matching TimeSeries or renderer for null
 * before using series 2 or 3.
 */
public class ChartHelper {
	/**
	 * WEEK has no branch of its own; each test that checks for DAY, MONTH or YEAR sends WEEK to
	 * its final fallback branch, which differs between methods.
	 */
	public enum State {
		DAY, WEEK, MONTH, YEAR
	};

	private static final String TAG = "ChartHelper";
	Context mContext;
	GraphicalView mGraphicalView;
	// 露点图模型对象
	private XYMultipleSeriesDataset chartDataset;
	// 露点图渲染对象
	private XYMultipleSeriesRenderer chartRenderer;

	TimeSeries timeSeries;
	XYSeriesRenderer xYSeriesRenderer;
	TimeSeries timeSeries2 = null;
	XYSeriesRenderer xYSeriesRenderer2 = null;
	TimeSeries timeSeries3 = null;
	XYSeriesRenderer xYSeriesRenderer3 = null;

	/**
	 * Chooses the x-label format in createChartView and the touch and zoom listeners, and chooses
	 * between raw rows and AverHelper grouping in every update method.
	 */
	private State mState = State.DAY;
	/**
	 * Device id passed unchanged to every HealthControl query in WorkThread.
	 */
	int did;

	/**
	 * Arrays shared between the worker thread, which replaces them, and updateChartView, which
	 * reads them on the handler's thread; index i of an x array pairs with index i of the matching
	 * y array.
	 */
	double[] yValues;
	Date[] xValues;
	double[] y2Values;
	Date[] x2Values;
	double[] y3Values;
	Date[] x3Values;

	/**
	 * Only read and written through their getters and setters in this class.
	 */
	private double lowerValue = 0;
	private double upperValue = 0;

	private onLongChangeListener mLongChangeListener;

	/**
	 * Param is a whole number of days, and PRE_NEXT_LONG is that many days in milliseconds, used
	 * to widen each query on both sides.
	 */
	private int Param;
	private long PRE_NEXT_LONG;

	/**
	 * Holds the newest range requested while a WorkThread is running; it is cleared before every
	 * add, so it never holds more than one entry.
	 */
	List<long[]> queryMinMaxDate = new ArrayList<long[]>();
	/**
	 * Message codes for mHandler: READY comes from WorkThread when arrays are filled, QUERY
	 * carries a range to load, UPDATE follows a finished redraw.
	 */
	private static final int DATASET_READY = 1;
	private static final int DATASET_QUERY = 2;
	private static final int DATASET_UPDATE = 3;
	/**
	 * True from the moment a WorkThread is started until the DATASET_UPDATE that follows its
	 * redraw; while true, new ranges are queued rather than run.
	 */
	private boolean bQueryFlag = false;

	/**
	 * Series names; a null title2 or title3 means that series is never created.
	 */
	String title = null;
	String title2 = null;
	String title3 = null;

	Uri dataUri;

	/**
	 * Single-series constructor: only timeSeries and xYSeriesRenderer exist, so
	 * initDefaultChartView adds the filled area to series 0.
	 */
	public ChartHelper(Context pContext, int did, String latheral, Uri duri) {
		mContext = pContext;
		this.did = did;
		title = latheral;
		dataUri = duri;
		init();
	}

	public ChartHelper(Context pContext, int did, String latheral,
					   String latheral2, Uri duri) {
		mContext = pContext;
		this.did = did;
		title = latheral;
		title2 = latheral2;
		dataUri = duri;
		init();
	}

	public ChartHelper(Context pContext, int did, String latheral,
					   String latheral2, String latheral3, Uri duri) {
		mContext = pContext;
		this.did = did;
		title = latheral;
		title2 = latheral2;
		title3 = latheral3;
		dataUri = duri;
		init();
	}

	public State getState() {
		return mState;
	}

	/**
	 * Only stores the value; Param and PRE_NEXT_LONG were fixed in init and do not change here,
	 * and the chart format is read from mState only when createChartView or a listener runs.
	 */
	public void setState(State mState) {
		this.mState = mState;
	}

	/**
	 * Builds the dataset and renderers, then fills each series with a single placeholder point at
	 * the current time so that createChartView has data to draw before any query returns.
	 */
	private void init() {
		// 创建对象
		chartDataset = new XYMultipleSeriesDataset();
		timeSeries = new TimeSeries(title);
		chartRenderer = new XYMultipleSeriesRenderer();
		xYSeriesRenderer = new XYSeriesRenderer();

		if (title2 != null) {
			timeSeries2 = new TimeSeries(title2);
			xYSeriesRenderer2 = new XYSeriesRenderer();
		}

		if (title3 != null) {
			timeSeries3 = new TimeSeries(title3);
			xYSeriesRenderer3 = new XYSeriesRenderer();
		}

		// init runs from the constructor while mState still holds its initial DAY, so Param is 1
		// and PRE_NEXT_LONG is 1 × 24 × 60 × 60 × 1000 = 86,400,000 ms.
		Param = mState == State.DAY ? 1 : mState == State.MONTH ? 3 : 5;
		PRE_NEXT_LONG = (long) Param * 24 * 60 * 60 * 1000;

		// 初始化各个对象
		initDefaultChartViewData(new Date());
		initDefaultChartDataset();
		initDefaultChartView();
	}

	/**
	 * 初始化露点图的默认数据
	 *
	 * @param mDate
	 *            当前日期对象
	 */
	public void initDefaultChartViewData(Date mDate) {
		// Each existing series gets one point with y = Double.MAX_VALUE at mDate, so no series
		// starts empty; WorkThread uses the same placeholder when a query returns nothing.
		yValues = new double[1];
		xValues = new Date[1];

		yValues[0] = Double.MAX_VALUE;
		xValues[0] = mDate;

		if(timeSeries2 != null){
			y2Values = new double[1];
			x2Values = new Date[1];

			y2Values[0] = Double.MAX_VALUE;
			x2Values[0] = mDate;
		}

		if(timeSeries3 != null){
			y3Values = new double[1];
			x3Values = new Date[1];

			y3Values[0] = Double.MAX_VALUE;
			x3Values[0] = mDate;
		}
	}

	/**
	 * 初始化露点图的dataset
	 */
	public void initDefaultChartDataset() {

		// Copies the arrays into the series once; later refreshes clear the series first in
		// updateChartView instead of calling this again.
		for (int i = 0; i < xValues.length; i++) {
			timeSeries.add(xValues[i], yValues[i]);
		}

		chartDataset.addSeries(timeSeries);

		if(timeSeries2 != null){
			for (int i = 0; i < x2Values.length; i++) {
				timeSeries2.add(x2Values[i], y2Values[i]);
			}

			chartDataset.addSeries(timeSeries2);
		}

		if(timeSeries3 != null){
			for (int i = 0; i < x3Values.length; i++) {
				timeSeries3.add(x3Values[i], y3Values[i]);
			}

			chartDataset.addSeries(timeSeries3);
		}
	}

	/**
	 * Must run before any query result arrives, because updateChartView and getChartViewBitmap use
	 * mGraphicalView without a null check.
	 */
	public GraphicalView createChartView(float smoothness) {
		// DAY shows hours and minutes, MONTH shows the day of month, and WEEK and YEAR both fall
		// to the month format.
		String format = this.mState == State.DAY ? "HH:mm" : this.mState == State.MONTH ? "dd" : "MM";

		mGraphicalView = ChartFactory.getTimeChartView(mContext, chartDataset,
				chartRenderer, format);

		mGraphicalView.addPanListener(new PanListener() {
			@Override
			public void panApplied() {

			}
		});

		// On each finger release, reloads data for whatever range the user panned or zoomed to,
		// and re-picks the x-label format from the width of that range.
		mGraphicalView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
					// The renderer keeps axis bounds as double milliseconds; longValue truncates
					// any fractional part.
					long queryFromDateLong = Double.valueOf(
							chartRenderer.getXAxisMin()).longValue();
					long queryToDateLong = Double.valueOf(
							chartRenderer.getXAxisMax()).longValue();
					// The range travels in a Bundle under the keys "xMinLong" and "xMaxLong",
					// which the DATASET_QUERY case reads back.
					Message msgMessage = mHandler.obtainMessage(DATASET_QUERY);
					Bundle mBundle = new Bundle();
					mBundle.putLong("xMinLong", queryFromDateLong);
					mBundle.putLong("xMaxLong", queryToDateLong);
					msgMessage.setData(mBundle);
					mHandler.sendMessage(msgMessage);

					// Outside DAY, a range shorter than four days shows day and hour; otherwise
					// MONTH shows the day and YEAR the month, while WEEK keeps its current format.
					if (mState != State.DAY) {
						if (queryToDateLong - queryFromDateLong < 4L * 24 * 3600 * 1000) {
							chartRenderer.setXLabelDateFormat("dd-HH");
						} else if (mState == State.MONTH) {
							chartRenderer.setXLabelDateFormat("dd");
						} else if (mState == State.YEAR) {
							chartRenderer.setXLabelDateFormat("MM");
						}
					}else{
						// Chooses by range width in DAY state: a 3-day range (259,200,000 ms) is
						// above 2 days and below 4, so it gets day-and-hour labels; widths under 2
						// days, and widths of exactly 2, 4, 30 or 60 days, fail every strict test
						// and fall to hours and minutes.
						long tmpLong = queryToDateLong - queryFromDateLong;
						if(tmpLong > 2L * 24 * 3600 * 1000 && tmpLong < 4L * 24 * 3600 * 1000){
							chartRenderer.setXLabelDateFormat("dd日HH时");
						}else if(tmpLong > 4L * 24 * 3600 * 1000 && tmpLong < 30L * 24 * 3600 * 1000){
							chartRenderer.setXLabelDateFormat("dd日");
						}else if(tmpLong > 30L * 24 * 3600 * 1000 && tmpLong < 60L * 24 * 3600 * 1000){
							chartRenderer.setXLabelDateFormat("MM月dd日");
						}else if(tmpLong > 60L * 24 * 3600 * 1000){
							chartRenderer.setXLabelDateFormat("MM月");
						}else{
							chartRenderer.setXLabelDateFormat("HH:mm");
						}
					}

					// Tells the registered listener the same truncated range that was sent to the
					// handler.
					if (mLongChangeListener != null) {
						mLongChangeListener
								.onLongChange(queryFromDateLong, queryToDateLong);
					}

				}

				// Returning false leaves the event unconsumed, so the chart view still handles its
				// own panning and zooming.
				return false;
			}
		});

		mGraphicalView.addZoomListener(new ZoomListener() {
			@Override
			public void zoomApplied(ZoomEvent zoomEvent) {
				zoomEvent.isZoomIn();
			}

			@Override
			public void zoomReset() {
				// On zoom reset, restores the base format for the state; DAY and WEEK both get
				// hours and minutes here.
				if (mState == State.MONTH) {
					chartRenderer.setXLabelDateFormat("dd");
				} else if (mState == State.YEAR) {
					chartRenderer.setXLabelDateFormat("MM");
				}else{
					chartRenderer.setXLabelDateFormat("HH:mm");
				}
			}

		}, true, true);

		return mGraphicalView;
	}

	public void setOnLongChangeListener(onLongChangeListener mLongChangeListener) {
		this.mLongChangeListener = mLongChangeListener;
	}

	/**
	 * Receives the visible range, in epoch milliseconds, after each touch release.
	 */
	public static interface onLongChangeListener {
		void onLongChange(long queryFromDateLong, long queryToDateLong);
	}


	/**
	 * Renderers must be added in the same order as the dataset series, because the library pairs
	 * series and renderer by index.
	 */
	public void initDefaultChartView() {
		// 更新MultipleRenderer渲染对象
		updateMultipleRenderer(chartRenderer);

		xYSeriesRenderer.setColor(0xFF328A02);

		xYSeriesRenderer.setPointStyle(PointStyle.SQUARE);
		xYSeriesRenderer.setPointStrokeWidth(8);
		xYSeriesRenderer.setFillPoints(true);
		xYSeriesRenderer.setLineWidth(2);
		chartRenderer.addSeriesRenderer(xYSeriesRenderer);

		// With several series each gets its own colour; with only the first series, that series
		// instead gets a fill above its line.
		if(xYSeriesRenderer2 != null || xYSeriesRenderer3 != null){
			if(xYSeriesRenderer2 != null){
				xYSeriesRenderer2.setColor(0xFF14B9B5);
				xYSeriesRenderer2.setPointStyle(PointStyle.SQUARE);
				xYSeriesRenderer2.setPointStrokeWidth(8);
				xYSeriesRenderer2.setFillPoints(true);
				xYSeriesRenderer2.setLineWidth(2);
				chartRenderer.addSeriesRenderer(xYSeriesRenderer2);
			}
			if(xYSeriesRenderer3 != null){
				xYSeriesRenderer3.setColor(0xFF00C0FF);
				xYSeriesRenderer3.setPointStyle(PointStyle.SQUARE);
				xYSeriesRenderer3.setPointStrokeWidth(8);
				xYSeriesRenderer3.setFillPoints(true);
				xYSeriesRenderer3.setLineWidth(2);
				chartRenderer.addSeriesRenderer(xYSeriesRenderer3);
			}
		}else{
			// Index 0 is the xYSeriesRenderer added just above; the fill stays attached to that
			// object, so it still shows after updateChartView removes and re-adds the renderer.
			XYSeriesRenderer mseries = (XYSeriesRenderer) chartRenderer
					.getSeriesRendererAt(0);
			XYSeriesRenderer.FillOutsideLine f = new XYSeriesRenderer.FillOutsideLine(
					XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ABOVE);
			f.setColor(0xFFEDEDED);

			mseries.addFillOutsideLine(f);
		}
	}

	private void updateMultipleRenderer(XYMultipleSeriesRenderer renderer) {

		renderer.setXLabels(8);// 设置x轴要分成几段
		// Margins in the library's top, left, bottom, right order: 15 sp converted to pixels above
		// and below, 10 pixels at each side.
		renderer.setMargins(new int[] { Util.sp2px(mContext, 15), 10,
				Util.sp2px(mContext, 15), 10 });
		renderer.setMarginsColor(0xFFFFFFFF);// 设置xy轴外围背景颜色
		renderer.setBackgroundColor(0xFFFFFFFF);// 设置背景色
		renderer.setGridColor(0xFFAAAAAA);// 设置网格颜色
		renderer.setShowGridY(true);// 设置是否显示y方向网格线
		renderer.setAxesColor(0xFF000000);// 设置xy轴周围框颜色
		renderer.setXLabelsColor(0xFF000000);// 设置x轴文字颜色
		renderer.setYLabelsColor(0, 0xFF000000);// 设置y轴文字颜色
		renderer.setApplyBackgroundColor(true);
		renderer.setYLabels(12);// 设置y轴要分成几段
		renderer.setXLabelsAlign(Paint.Align.CENTER);// 设置x轴字体对齐方式
		renderer.setYLabelsAlign(Paint.Align.LEFT);// 设置y轴字体对齐方式
		renderer.setLabelsTextSize(Util.sp2px(mContext, 10));// 设置字体大小
		renderer.setAxisTitleTextSize(Util.sp2px(mContext, 10));
		renderer.setZoomButtonsVisible(true);  //缩放按钮
	}

	/**
	 * 用当前数据重建各数据序列并重绘图表
	 *
	 */
	public void updateChartView() {
		// Detaches every series and renderer so they can be re-added in the same order below; the
		// TimeSeries and renderer objects themselves are reused.
		chartDataset.clear();
		chartRenderer.removeAllRenderers();

		// These arrays are only null before init has run or if a subclass or caller clears them,
		// so a normal refresh always continues past this check.
		if (xValues == null || yValues == null || timeSeries == null)
			return;

		// ---------------------更新dataset数据-------------------
		timeSeries.clear();
		for (int i = 0; i < xValues.length; i++) {
			timeSeries.add(xValues[i], yValues[i]);
		}
		// 添加
		chartDataset.addSeries(timeSeries);
		// ---------------------更新Renderer渲染数据----------------
		xYSeriesRenderer.setColor(0xFF328A02);
		xYSeriesRenderer.setPointStyle(PointStyle.SQUARE);
		xYSeriesRenderer.setFillPoints(true);

		// Only colour, point style and fill are set again; stroke width, line width and any fill
		// area set in initDefaultChartView remain on the same renderer object.
		chartRenderer.addSeriesRenderer(xYSeriesRenderer);

		// Series 2 is added only when both its series and renderer exist, keeping the dataset and
		// renderer lists the same length and index-aligned.
		if(timeSeries2 != null && xYSeriesRenderer2 != null){
			timeSeries2.clear();
			for (int i = 0; i < x2Values.length; i++) {
				timeSeries2.add(x2Values[i], y2Values[i]);
			}
			// 添加
			chartDataset.addSeries(timeSeries2);
			// ---------------------更新Renderer渲染数据----------------
			xYSeriesRenderer2.setColor(0xFF14B9B5);
			xYSeriesRenderer2.setPointStyle(PointStyle.SQUARE);
			xYSeriesRenderer2.setFillPoints(true);

			chartRenderer.addSeriesRenderer(xYSeriesRenderer2);
		}

		if(timeSeries3 != null && xYSeriesRenderer3 != null){
			timeSeries3.clear();
			for (int i = 0; i < x3Values.length; i++) {
				timeSeries3.add(x3Values[i], y3Values[i]);
			}
			// 添加
			chartDataset.addSeries(timeSeries3);
			// ---------------------更新Renderer渲染数据----------------
			xYSeriesRenderer3.setColor(0xFF00C0FF);
			xYSeriesRenderer3.setPointStyle(PointStyle.SQUARE);
			xYSeriesRenderer3.setFillPoints(true);

			chartRenderer.addSeriesRenderer(xYSeriesRenderer3);
		}

		// Posting DATASET_UPDATE releases bQueryFlag in the handler and starts any range that was
		// queued while this load was running.
		Message msgMessage = mHandler.obtainMessage(DATASET_UPDATE, -1, -1,
				null);
		msgMessage.sendToTarget();

		// repaint and invalidate ask the view to draw again with the rebuilt series.
		mGraphicalView.repaint();

		mGraphicalView.invalidate();
	}

	/**
	 * Requests a reload of the currently visible range through the same handler path as a touch
	 * release, without changing label formats or calling the listener.
	 */
	public void updateGraphicalView() {
		long queryFromDateLong = Double.valueOf(chartRenderer.getXAxisMin()).longValue();
		long queryToDateLong = Double.valueOf(chartRenderer.getXAxisMax()).longValue();
		Message msgMessage = mHandler.obtainMessage(DATASET_QUERY);
		Bundle mBundle = new Bundle();
		mBundle.putLong("xMinLong", queryFromDateLong);
		mBundle.putLong("xMaxLong", queryToDateLong);
		msgMessage.setData(mBundle);
		mHandler.sendMessage(msgMessage);
	}

	/**
	 * Loads one batch of readings off the UI thread, writes the result into the enclosing
	 * ChartHelper's arrays, then posts DATASET_READY so the redraw happens on the handler's
	 * thread.
	 */
	public class WorkThread extends Thread {
		HealthControl mHealthControl = HealthControl.getInstance();
		Calendar cal = Calendar.getInstance();

		/**
		 * The constructors store these dates, but getDataSetValues takes its range from
		 * chartRenderer's axis bounds when the thread runs.
		 */
		Date queryFromDate = null;
		Date queryToDate = null;

		long queryFromDateLong = 0;
		long queryToDateLong = 0;

		public WorkThread() {
			super();
		}

		public WorkThread(Date fromDate) {
			super();
			queryFromDate = fromDate;
			queryToDate = null;
		}

		public WorkThread(Date fromDate, Date toDate) {
			super();
			queryFromDate = fromDate;
			queryToDate = toDate;
		}

		@Override
		public void run() {
			// DATASET_READY is posted after every call, including when dataUri matches none of the
			// known types and the arrays are left as they were.
			getDataSetValues();
			mHandler.obtainMessage(DATASET_READY, -1, -1, null).sendToTarget();
		}

		public void getDataSetValues(){
			// Reads the bounds at run time, so a pan made after the request was posted is already
			// reflected in this query.
			queryFromDateLong = Double.valueOf(chartRenderer.getXAxisMin()).longValue();
			queryToDateLong = Double.valueOf(chartRenderer.getXAxisMax()).longValue();

			// Widens the query by PRE_NEXT_LONG on each side: with the one-day value, a visible
			// range of 08:00 to 20:00 loads from 08:00 the previous day to 20:00 the next day.
			queryFromDateLong -= PRE_NEXT_LONG;
			queryToDateLong += PRE_NEXT_LONG;

			// dataUri is compared by equals against each table's content URI; the first match
			// picks the query, and each update method sets only the arrays of the series it draws.
			if(HealthSettings.Temperature.CONTENT_URI.equals(dataUri)){
				updateTe();
			}else if(HealthSettings.BodyWth.CONTENT_URI.equals(dataUri)){
				updateBodyWth();
			}else if(HealthSettings.Oxygen.CONTENT_URI.equals(dataUri)){
				updateSpo2();
			}else if(HealthSettings.Heartbeat.CONTENT_URI.equals(dataUri)){
				updateHr();
			}else if(HealthSettings.Bloodp.CONTENT_URI.equals(dataUri)){
				updateBp();
			}else if(HealthSettings.BloodGlucose.CONTENT_URI.equals(dataUri)){
				updateBg();
			}
		}

		/**
		 * Reads the value from column 0 and the time from column 1; unlike the other types, the
		 * rows are used as they come, with no AverHelper grouping in any state.
		 */
		public void updateHr() {
			String sAf;
			if(mState == ChartHelper.State.DAY){
				sAf = "hrvalue";
			}else if(mState == ChartHelper.State.MONTH){
				sAf = "avrday";
			}else{
				sAf = "avrmonth";
			}

			// The last argument changes with the state: "hrvalue" for DAY, "avrday" for MONTH, and
			// "avrmonth" for WEEK and YEAR.
			Cursor hrCursor = mHealthControl.getHrDataByURI(did, queryFromDateLong, queryToDateLong, sAf);
			// A null cursor resets the arrays to the single placeholder point at the start of the
			// widened range, so the chart still has one point to draw.
			if (hrCursor == null) {
				yValues = new double[1];
				xValues = new Date[1];

				yValues[0] = Double.MAX_VALUE;
				xValues[0] = new Date(queryFromDateLong);
				return;
			}
			int dataSetLen = hrCursor.getCount();
			// An empty result gets the same placeholder, and the cursor is closed before
			// returning.
			if (dataSetLen <= 0) {
				yValues = new double[1];
				xValues = new Date[1];

				yValues[0] = Double.MAX_VALUE;
				xValues[0] = new Date(queryFromDateLong);
				hrCursor.close();
				return;
			}
			yValues = new double[dataSetLen];
			xValues = new Date[dataSetLen];
			int j = 0;
			// Arrays are sized from getCount, and j fills them in cursor order.
			while (hrCursor.moveToNext()) {
				float mval = hrCursor.getFloat(0);
				long ldatatime = hrCursor.getLong(1);
				yValues[j] = mval;
				xValues[j] = new Date(ldatatime);
				j++;
			}

			hrCursor.close();
		}

		/**
		 * In DAY each row becomes one point; in the other states consecutive rows are merged into
		 * AverHelper buckets and each bucket becomes one point.
		 */
		public synchronized void updateTe() {
			Cursor teCursor = mHealthControl.getTeDataByURI(did, queryFromDateLong, queryToDateLong, "tempvalue");
			if (teCursor == null) {
				yValues = new double[1];
				xValues = new Date[1];

				yValues[0] = Double.MAX_VALUE;
				xValues[0] = new Date(queryFromDateLong);
				return;
			}
			int dataSetLen = teCursor.getCount();
			if (dataSetLen <= 0) {
				yValues = new double[1];
				xValues = new Date[1];

				yValues[0] = Double.MAX_VALUE;
				xValues[0] = new Date(queryFromDateLong);
				teCursor.close();
				return;
			}
			// Column 0 is read as the value and column 1 as the epoch-millisecond time.
			if (mState == ChartHelper.State.DAY) {
				yValues = new double[dataSetLen];
				xValues = new Date[dataSetLen];

				int j = 0;
				while (teCursor.moveToNext()) {
					double mval = teCursor.getDouble(0);
					long ldatatime = teCursor.getLong(1);
					yValues[j] = mval;
					xValues[j] = new Date(ldatatime);
					j++;
				}
			} else if (mState == ChartHelper.State.MONTH) {
				// Builds MONTH buckets with AverHelper mode 2; each row is compared only with the
				// newest bucket, so rows of the same period merge only when the cursor returns
				// them next to each other.
				List<AverHelper> teAverHlpList = new ArrayList<AverHelper>();
				teAverHlpList.clear();
				int j = 0;
				while (teCursor.moveToNext()) {
					double mval = teCursor.getDouble(0);
					long ldatatime = teCursor.getLong(1);
					if (j == 0) {
						teAverHlpList.add(new AverHelper(2, mval, 0, ldatatime));
					} else {
						int pre_idx = teAverHlpList.size() - 1;
						AverHelper mAverHelper = teAverHlpList.get(pre_idx);
						// Example: rows at t1 and t2 that isSameTime matches, then t3 that it does
						// not, give two buckets, [t1, t2] and [t3], and so two points.
						if (mAverHelper.isSameTime(ldatatime)) {
							mAverHelper.addValue(mval, 0);
							// The bucket was already changed in place by addValue; removing it and
							// adding it again leaves it as the last element.
							teAverHlpList.remove(pre_idx);
							teAverHlpList.add(mAverHelper);
						} else {
							teAverHlpList.add(new AverHelper(2, mval, 0,
									ldatatime));
						}
					}
					j++;
				}

				// Each bucket gives one point: its getFValue1Aver result as y and its getMidTime
				// as x.
				int listSize = teAverHlpList.size();
				yValues = new double[listSize];
				xValues = new Date[listSize];
				for (j = 0; j < listSize; j++) {
					AverHelper mAverHelper = teAverHlpList.get(j);
					yValues[j] = mAverHelper.getFValue1Aver();
					xValues[j] = new Date(mAverHelper.getMidTime());
				}
			} else {
				// WEEK and YEAR use the same merging with AverHelper mode 3.
				List<AverHelper> teAverHlpList = new ArrayList<AverHelper>();
				teAverHlpList.clear();
				int j = 0;
				while (teCursor.moveToNext()) {
					double mval = teCursor.getDouble(0);
					long ldatatime = teCursor.getLong(1);
					if (j == 0) {
						teAverHlpList.add(new AverHelper(3, mval, 0, ldatatime));
					} else {
						int pre_idx = teAverHlpList.size() - 1;
						AverHelper mAverHelper = teAverHlpList.get(pre_idx);
						if (mAverHelper.isSameTime(ldatatime)) {
							mAverHelper.addValue(mval, 0);
							teAverHlpList.remove(pre_idx);
							teAverHlpList.add(mAverHelper);
						} else {
							teAverHlpList.add(new AverHelper(3, mval, 0,
									ldatatime));
						}
					}
					j++;
				}
				int listSize = teAverHlpList.size();
				yValues = new double[listSize];
				xValues = new Date[listSize];
				for (j = 0; j < listSize; j++) {
					AverHelper mAverHelper = teAverHlpList.get(j);
					yValues[j] = mAverHelper.getFValue1Aver();
					xValues[j] = new Date(mAverHelper.getMidTime());
				}

			}
			teCursor.close();
		}

		/**
		 * Same flow as updateTe for weight rows: one point per row in DAY, merged AverHelper
		 * buckets (mode 2 for MONTH, mode 3 otherwise) in the other states.
		 */
		public synchronized void updateBodyWth() {
			Cursor bodywthCursor = mHealthControl.getWthDataByURI(did, queryFromDateLong, queryToDateLong, "weight");
			if (bodywthCursor == null) {
				yValues = new double[1];
				xValues = new Date[1];

				yValues[0] = Double.MAX_VALUE;
				xValues[0] = new Date(queryFromDateLong);
				return;
			}
			int dataSetLen = bodywthCursor.getCount();
			if (dataSetLen <= 0) {
				yValues = new double[1];
				xValues = new Date[1];

				yValues[0] = Double.MAX_VALUE;
				xValues[0] = new Date(queryFromDateLong);
				bodywthCursor.close();
				return;
			}
			if (mState == ChartHelper.State.DAY) {
				yValues = new double[dataSetLen];
				xValues = new Date[dataSetLen];

				int j = 0;
				while (bodywthCursor.moveToNext()) {
					double mval = bodywthCursor.getDouble(0);
					long ldatatime = bodywthCursor.getLong(1);
					yValues[j] = mval;
					xValues[j] = new Date(ldatatime);
					j++;
				}
			} else if (mState == ChartHelper.State.MONTH) {
				List<AverHelper> weightAverHlpList = new ArrayList<AverHelper>();
				weightAverHlpList.clear();
				int j = 0;
				while (bodywthCursor.moveToNext()) {
					double mval = bodywthCursor.getDouble(0);
					long ldatatime = bodywthCursor.getLong(1);
					if (j == 0) {
						weightAverHlpList.add(new AverHelper(2, mval, 0, ldatatime));
					} else {
						int pre_idx = weightAverHlpList.size() - 1;
						AverHelper mAverHelper = weightAverHlpList.get(pre_idx);
						if (mAverHelper.isSameTime(ldatatime)) {
							mAverHelper.addValue(mval, 0);
							weightAverHlpList.remove(pre_idx);
							weightAverHlpList.add(mAverHelper);
						} else {
							weightAverHlpList.add(new AverHelper(2, mval, 0,
									ldatatime));
						}
					}
					j++;
				}

				int listSize = weightAverHlpList.size();
				yValues = new double[listSize];
				xValues = new Date[listSize];
				for (j = 0; j < listSize; j++) {
					AverHelper mAverHelper = weightAverHlpList.get(j);
					yValues[j] = mAverHelper.getFValue1Aver();
					xValues[j] = new Date(mAverHelper.getMidTime());
				}
			} else {
				List<AverHelper> weightAverHlpList = new ArrayList<AverHelper>();
				weightAverHlpList.clear();
				int j = 0;
				while (bodywthCursor.moveToNext()) {
					double mval = bodywthCursor.getDouble(0);
					long ldatatime = bodywthCursor.getLong(1);
					if (j == 0) {
						weightAverHlpList.add(new AverHelper(3, mval, 0, ldatatime));
					} else {
						int pre_idx = weightAverHlpList.size() - 1;
						AverHelper mAverHelper = weightAverHlpList.get(pre_idx);
						if (mAverHelper.isSameTime(ldatatime)) {
							mAverHelper.addValue(mval, 0);
							weightAverHlpList.remove(pre_idx);
							weightAverHlpList.add(mAverHelper);
						} else {
							weightAverHlpList.add(new AverHelper(3, mval, 0,
									ldatatime));
						}
					}
					j++;
				}
				int listSize = weightAverHlpList.size();
				yValues = new double[listSize];
				xValues = new Date[listSize];
				for (j = 0; j < listSize; j++) {
					AverHelper mAverHelper = weightAverHlpList.get(j);
					yValues[j] = mAverHelper.getFValue1Aver();
					xValues[j] = new Date(mAverHelper.getMidTime());
				}

			}

			bodywthCursor.close();

		}

		/**
		 * Same flow as updateTe, but column 0 is read as an int and bucket values come from
		 * getValue1Aver rather than getFValue1Aver.
		 */
		public synchronized void updateSpo2() {
			Cursor spo2Cursor = mHealthControl.getSpo2DataByURI(did,
					queryFromDateLong, queryToDateLong, "spo2");
			if (spo2Cursor == null) {
				yValues = new double[1];
				xValues = new Date[1];

				yValues[0] = Double.MAX_VALUE;
				xValues[0] = new Date(queryFromDateLong);
				return;
			}
			int dataSetLen = spo2Cursor.getCount();
			if (dataSetLen <= 0) {
				yValues = new double[1];
				xValues = new Date[1];

				yValues[0] = Double.MAX_VALUE;
				xValues[0] = new Date(queryFromDateLong);
				spo2Cursor.close();
				return;
			}

			if (mState == ChartHelper.State.DAY) {
				yValues = new double[dataSetLen];
				xValues = new Date[dataSetLen];

				int j = 0;
				while (spo2Cursor.moveToNext()) {
					int mval = spo2Cursor.getInt(0);
					long ldatatime = spo2Cursor.getLong(1);
					Log.i("testtom", "spo2====" + mval + ", dateTime===" + ldatatime);
					yValues[j] = mval;
					xValues[j] = new Date(ldatatime);
					j++;
				}
			} else if (mState == ChartHelper.State.MONTH) {
				List<AverHelper> spo2AverHlpList = new ArrayList<AverHelper>();
				spo2AverHlpList.clear();
				int j = 0;
				while (spo2Cursor.moveToNext()) {
					int mval = spo2Cursor.getInt(0);
					long ldatatime = spo2Cursor.getLong(1);
					if (j == 0) {
						spo2AverHlpList.add(new AverHelper(2, mval, 0, ldatatime));
					} else {
						int pre_idx = spo2AverHlpList.size() - 1;
						AverHelper mAverHelper = spo2AverHlpList.get(pre_idx);
						if (mAverHelper.isSameTime(ldatatime)) {
							mAverHelper.addValue(mval, 0);
							spo2AverHlpList.remove(pre_idx);
							spo2AverHlpList.add(mAverHelper);
						} else {
							spo2AverHlpList.add(new AverHelper(2, mval, 0,
									ldatatime));
						}
					}
					j++;
				}
				int listSize = spo2AverHlpList.size();
				yValues = new double[listSize];
				xValues = new Date[listSize];
				Log.i("testtom", "listSize====" + listSize);
				for (j = 0; j < listSize; j++) {
					AverHelper mAverHelper = spo2AverHlpList.get(j);
					// This is the same accessor that updateBp uses for its averaged values.
					yValues[j] = mAverHelper.getValue1Aver();
					Log.i("testtom", "yValues[j]====" + yValues[j]);
					xValues[j] = new Date(mAverHelper.getMidTime());
				}
			} else {
				List<AverHelper> spo2AverHlpList = new ArrayList<AverHelper>();
				spo2AverHlpList.clear();
				int j = 0;
				while (spo2Cursor.moveToNext()) {
					int mval = spo2Cursor.getInt(0);
					long ldatatime = spo2Cursor.getLong(1);
					if (j == 0) {
						spo2AverHlpList.add(new AverHelper(3, mval, 0, ldatatime));
					} else {
						int pre_idx = spo2AverHlpList.size() - 1;
						AverHelper mAverHelper = spo2AverHlpList.get(pre_idx);
						if (mAverHelper.isSameTime(ldatatime)) {
							mAverHelper.addValue(mval, 0);
							spo2AverHlpList.remove(pre_idx);
							spo2AverHlpList.add(mAverHelper);
						} else {
							spo2AverHlpList.add(new AverHelper(3, mval, 0,
									ldatatime));
						}
					}
					j++;
				}
				int listSize = spo2AverHlpList.size();
				yValues = new double[listSize];
				xValues = new Date[listSize];
				for (j = 0; j < listSize; j++) {
					AverHelper mAverHelper = spo2AverHlpList.get(j);
					yValues[j] = mAverHelper.getValue1Aver();
					xValues[j] = new Date(mAverHelper.getMidTime());
				}

			}
			spo2Cursor.close();
		}

		/**
		 * Fills two series from one cursor: series 1 (yValues) gets dbp and series 2 (y2Values)
		 * gets sbp, both on the same times.
		 */
		public synchronized void updateBp() {
			Cursor bpCursor = mHealthControl.getBpDataByURI(did,
					queryFromDateLong, queryToDateLong);
			// Both series get the placeholder point, so neither is left holding the previous
			// range's data.
			if (bpCursor == null) {
				yValues = new double[1];
				xValues = new Date[1];

				yValues[0] = Double.MAX_VALUE;
				xValues[0] = new Date(queryFromDateLong);

				y2Values = new double[1];
				x2Values = new Date[1];

				y2Values[0] = Double.MAX_VALUE;
				x2Values[0] = new Date(queryFromDateLong);
				return;
			}
			int dataSetLen = bpCursor.getCount();
			if (dataSetLen <= 0) {
				yValues = new double[1];
				xValues = new Date[1];

				yValues[0] = Double.MAX_VALUE;
				xValues[0] = new Date(queryFromDateLong);

				y2Values = new double[1];
				x2Values = new Date[1];

				y2Values[0] = Double.MAX_VALUE;
				x2Values[0] = new Date(queryFromDateLong);

				bpCursor.close();
				return;
			}

			if (mState == ChartHelper.State.DAY) {
				yValues = new double[dataSetLen];
				xValues = new Date[dataSetLen];

				y2Values = new double[dataSetLen];
				x2Values = new Date[dataSetLen];

				int j = 0;
				while (bpCursor.moveToNext()) {
					int sbp = bpCursor.getInt(bpCursor
							.getColumnIndex("sbp"));
					int dbp = bpCursor.getInt(bpCursor
							.getColumnIndex("dbp"));
					long ldatatime = bpCursor.getLong(bpCursor
							.getColumnIndex("datetime"));
					// Columns are looked up by name here, not by position as in the other methods.
					yValues[j] = dbp;
					y2Values[j] = sbp;
					xValues[j] = new Date(ldatatime);
					// Both series share the same Date object for each row.
					x2Values[j] = xValues[j];
					j++;
				}
			} else if (mState == ChartHelper.State.MONTH) {
				List<AverHelper> bpAverHlpList = new ArrayList<AverHelper>();
				bpAverHlpList.clear();
				int j = 0;
				while (bpCursor.moveToNext()) {
					int sbp = bpCursor.getInt(bpCursor
							.getColumnIndex("sbp"));
					int dbp = bpCursor.getInt(bpCursor
							.getColumnIndex("dbp"));
					long ldatatime = bpCursor.getLong(bpCursor
							.getColumnIndex("datetime"));
					if (j == 0) {
						bpAverHlpList
								.add(new AverHelper(2, dbp, sbp, ldatatime));
					} else {
						int pre_idx = bpAverHlpList.size() - 1;
						AverHelper mAverHelper = bpAverHlpList.get(pre_idx);
						if (mAverHelper.isSameTime(ldatatime)) {
							// A bucket stores dbp as its first value and sbp as its second, so
							// getValue1Aver feeds series 1 and getValue2Aver feeds series 2 below.
							mAverHelper.addValue(dbp, sbp);
							bpAverHlpList.remove(pre_idx);
							bpAverHlpList.add(mAverHelper);
						} else {
							bpAverHlpList.add(new AverHelper(2, dbp, sbp,
									ldatatime));
						}
					}
					j++;
				}
				int listSize = bpAverHlpList.size();
				yValues = new double[listSize];
				xValues = new Date[listSize];

				y2Values = new double[listSize];
				x2Values = new Date[listSize];
				for (j = 0; j < listSize; j++) {
					AverHelper mAverHelper = bpAverHlpList.get(j);
					yValues[j] = mAverHelper.getValue1Aver();
					xValues[j] = new Date(mAverHelper.getMidTime());
					y2Values[j] = mAverHelper.getValue2Aver();
					x2Values[j] = new Date(mAverHelper.getMidTime());
				}
			} else {
				List<AverHelper> bpAverHlpList = new ArrayList<AverHelper>();
				bpAverHlpList.clear();
				int j = 0;
				while (bpCursor.moveToNext()) {
					int sbp = bpCursor.getInt(bpCursor
							.getColumnIndex("sbp"));
					int dbp = bpCursor.getInt(bpCursor
							.getColumnIndex("dbp"));
					long ldatatime = bpCursor.getLong(bpCursor
							.getColumnIndex("datetime"));
					if (j == 0) {
						bpAverHlpList
								.add(new AverHelper(3, dbp, sbp, ldatatime));
					} else {
						int pre_idx = bpAverHlpList.size() - 1;
						AverHelper mAverHelper = bpAverHlpList.get(pre_idx);
						if (mAverHelper.isSameTime(ldatatime)) {
							mAverHelper.addValue(dbp, sbp);
							bpAverHlpList.remove(pre_idx);
							bpAverHlpList.add(mAverHelper);
						} else {
							bpAverHlpList.add(new AverHelper(3, dbp, sbp,
									ldatatime));
						}
					}
					j++;
				}
				int listSize = bpAverHlpList.size();
				yValues = new double[listSize];
				xValues = new Date[listSize];

				y2Values = new double[listSize];
				x2Values = new Date[listSize];
				for (j = 0; j < listSize; j++) {
					AverHelper mAverHelper = bpAverHlpList.get(j);
					yValues[j] = mAverHelper.getValue1Aver();
					xValues[j] = new Date(mAverHelper.getMidTime());
					y2Values[j] = mAverHelper.getValue2Aver();
					x2Values[j] = new Date(mAverHelper.getMidTime());
				}

			}
			bpCursor.close();
		}

		/**
		 * Splits glucose readings into three series: before meal (series 1), after meal (series 2)
		 * and other (series 3). A stored mealTime chooses the series; readings without one are
		 * placed by their time of day against the configured meal windows.
		 */
		public synchronized void updateBg() {
			Cursor bgCursor = mHealthControl.getBgDataByURI(did,
					queryFromDateLong, queryToDateLong);
			// All three series get the placeholder point when the cursor is null or empty.
			if (bgCursor == null) {
				yValues = new double[1];
				xValues = new Date[1];

				yValues[0] = Double.MAX_VALUE;
				xValues[0] = new Date(queryFromDateLong);

				y2Values = new double[1];
				x2Values = new Date[1];

				y2Values[0] = Double.MAX_VALUE;
				x2Values[0] = new Date(queryFromDateLong);

				y3Values = new double[1];
				x3Values = new Date[1];

				y3Values[0] = Double.MAX_VALUE;
				x3Values[0] = new Date(queryFromDateLong);
				return;
			}
			int dataSetLen = bgCursor.getCount();
			if (dataSetLen <= 0) {
				yValues = new double[1];
				xValues = new Date[1];

				yValues[0] = Double.MAX_VALUE;
				xValues[0] = new Date(queryFromDateLong);

				y2Values = new double[1];
				x2Values = new Date[1];

				y2Values[0] = Double.MAX_VALUE;
				x2Values[0] = new Date(queryFromDateLong);

				y3Values = new double[1];
				x3Values = new Date[1];

				y3Values[0] = Double.MAX_VALUE;
				x3Values[0] = new Date(queryFromDateLong);

				bgCursor.close();
				return;
			}

			// The readings are sorted into lists first, because the cursor is closed before the
			// arrays are built.
			List<DataBg> before = new ArrayList<DataBg>();
			List<DataBg> after = new ArrayList<DataBg>();
			List<DataBg> other = new ArrayList<DataBg>();

			// Each preference is read with a default in "HH:mm~HH:mm" form, and a null or empty
			// value is replaced by the same default below.
			String breakfastTimeStr = Util.getPrefKeyValue("BREAKFAST_TIME", "06:00~08:00");
			String lunchTimeStr = Util.getPrefKeyValue("LUNCH_TIME", "12:00~14:00");
			String dinnerTimeStr = Util.getPrefKeyValue("DINNER_TIME", "18:00~20:00");

			if(breakfastTimeStr == null || breakfastTimeStr.length() <= 0){
				breakfastTimeStr = "06:00~08:00";
			}
			if(lunchTimeStr == null || lunchTimeStr.length() <= 0){
				lunchTimeStr = "12:00~14:00";
			}
			if(dinnerTimeStr == null || dinnerTimeStr.length() <= 0){
				dinnerTimeStr = "18:00~20:00";
			}

			// Parsing uses fixed positions 0–2, 3–5, 6–8 and 9–11, so each value must have exactly
			// this 11-character layout; a shorter string or non-digits throw on the worker thread
			// before DATASET_READY is posted.
			int breakfastStartHour = Integer.parseInt(breakfastTimeStr.substring(0, 2));
			int breakfastStartMinute = Integer.parseInt(breakfastTimeStr.substring(3, 5));
			int breakfastEndHour = Integer.parseInt(breakfastTimeStr.substring(6, 8));
			int breakfastEndMinute = Integer.parseInt(breakfastTimeStr.substring(9, 11));

			int lunchStartHour = Integer.parseInt(lunchTimeStr.substring(0, 2));
			int lunchStartMinute = Integer.parseInt(lunchTimeStr.substring(3, 5));
			int lunchEndHour = Integer.parseInt(lunchTimeStr.substring(6, 8));
			int lunchEndMinute = Integer.parseInt(lunchTimeStr.substring(9, 11));

			int dinnerStartHour = Integer.parseInt(dinnerTimeStr.substring(0, 2));
			int dinnerStartMinute = Integer.parseInt(dinnerTimeStr.substring(3, 5));
			int dinnerEndHour = Integer.parseInt(dinnerTimeStr.substring(6, 8));
			int dinnerEndMinute = Integer.parseInt(dinnerTimeStr.substring(9, 11));



			while (bgCursor.moveToNext()) {
				// Reads the value from column 2, the time from column 7 and the meal flag from
				// column 9; DataBg is built from the whole current row.
				float bgVal = bgCursor.getFloat(2);
				long datetime = bgCursor.getLong(7);
				int mealTime = bgCursor.getInt(9);
				// A stored flag of 1, 2 or 3 is used as given; any other value is classified by
				// time of day below.
				if(mealTime == 1){
					before.add(new DataBg(bgCursor));
				}else if(mealTime == 2){
					after.add(new DataBg(bgCursor));
				}else if(mealTime == 3){
					other.add(new DataBg(bgCursor));
				}else{
					//未选择时间段的进行判断
					Calendar temCal = Calendar.getInstance();
					// The meal boundaries are built on the reading's own calendar day; only the
					// hour and minute are replaced, so the seconds and milliseconds of the reading
					// stay in each boundary.
					temCal.setTimeInMillis(datetime);
					temCal.set(Calendar.HOUR_OF_DAY, breakfastStartHour);
					temCal.set(Calendar.MINUTE, breakfastStartMinute);
					long bfSLong = temCal.getTimeInMillis();//早餐开始时间
					temCal.set(Calendar.HOUR_OF_DAY, breakfastEndHour);
					temCal.set(Calendar.MINUTE, breakfastEndMinute);
					long bfELong = temCal.getTimeInMillis();//早餐结束时间

					temCal.set(Calendar.HOUR_OF_DAY, lunchStartHour);
					temCal.set(Calendar.MINUTE, lunchStartMinute);
					long lSLong = temCal.getTimeInMillis();//中餐开始时间
					temCal.set(Calendar.HOUR_OF_DAY, lunchEndHour);
					temCal.set(Calendar.MINUTE, lunchEndMinute);
					long lELong = temCal.getTimeInMillis(); //中餐结束时间

					temCal.set(Calendar.HOUR_OF_DAY, dinnerStartHour);
					temCal.set(Calendar.MINUTE, dinnerStartMinute);
					long dSLong = temCal.getTimeInMillis();
					temCal.set(Calendar.HOUR_OF_DAY, dinnerEndHour);
					temCal.set(Calendar.MINUTE, dinnerEndMinute);
					long dELong = temCal.getTimeInMillis();

					// Before-meal windows are the 3 hours before breakfast start and the 2 hours
					// before lunch and dinner start; after-meal windows run from meal start to one
					// hour past meal end. With the defaults, 04:00 and 10:00 are before meal,
					// 07:30 is after, and 09:30 is other. The before test is checked first.
					if((datetime >= bfSLong - 3 * 60 * 60 * 1000 && datetime < bfSLong) || (datetime >= lSLong - 2 * 60 * 60 * 1000 && datetime < lSLong) || (datetime >= dSLong - 2 * 60 * 60 * 1000 && datetime < dSLong)){
						//在下面几个范围内为餐前
						before.add(new DataBg(bgCursor));
					}else if((datetime >= bfSLong && datetime < bfELong + 60 * 60 * 1000) || (datetime >= lSLong && datetime < lELong + 60 * 60 * 1000) || (datetime >= dSLong && datetime < dELong + 60 * 60 * 1000)){
						// After-meal windows with the defaults: 06:00–09:00, 12:00–15:00 and
						// 18:00–21:00.
						after.add(new DataBg(bgCursor));
					}else{
						// Anything outside all six windows, including readings at night, goes to
						// the third series.
						other.add(new DataBg(bgCursor));
					}
				}
			}
			// Closed before the arrays are built, so the DataBg lists are the only source from
			// here on.
			bgCursor.close();

			if (mState == ChartHelper.State.DAY) {
				// Unlike the null or empty cursor case, a list that is empty here yields
				// zero-length arrays, so that series gets no placeholder point.
				yValues = new double[before.size()];
				xValues = new Date[before.size()];

				for(int i = 0; i < before.size(); i++){
					yValues[i] = before.get(i).getGluvalue();
					xValues[i] = new Date(before.get(i).datetime);
				}

				y2Values = new double[after.size()];
				x2Values = new Date[after.size()];

				for(int i = 0; i < after.size(); i++){
					y2Values[i] = after.get(i).getGluvalue();
					x2Values[i] = new Date(after.get(i).datetime);
				}

				y3Values = new double[other.size()];
				x3Values = new Date[other.size()];

				for(int i = 0; i < other.size(); i++){
					y3Values[i] = other.get(i).getGluvalue();
					x3Values[i] = new Date(other.get(i).datetime);
				}
			} else if (mState == ChartHelper.State.MONTH) {
				// Each of the three lists is merged into AverHelper buckets separately, with the
				// same newest-bucket rule as updateTe (mode 2 for MONTH, mode 3 in the else
				// branch), and each bucket becomes one point.
				List<AverHelper> beforeList = new ArrayList<AverHelper>();
				beforeList.clear();
				for(int i = 0; i < before.size(); i++){
					DataBg data_bg = before.get(i);
					if (i == 0) {
						beforeList
								.add(new AverHelper(2, data_bg.getGluvalue(), 0, data_bg.datetime));
					} else {
						int pre_idx = beforeList.size() - 1;
						AverHelper mAverHelper = beforeList.get(pre_idx);
						if (mAverHelper.isSameTime(data_bg.datetime)) {
							mAverHelper.addValue(data_bg.getGluvalue(), 0);
							beforeList.remove(pre_idx);
							beforeList.add(mAverHelper);
						} else {
							beforeList
									.add(new AverHelper(2, data_bg.getGluvalue(), 0, data_bg.datetime));
						}
					}
				}
				int listSize = beforeList.size();
				yValues = new double[listSize];
				xValues = new Date[listSize];
				for (int i = 0; i < listSize; i++) {
					AverHelper mAverHelper = beforeList.get(i);
					yValues[i] = mAverHelper.getFValue1Aver();
					xValues[i] = new Date(mAverHelper.getMidTime());
				}

				List<AverHelper> afterList = new ArrayList<AverHelper>();
				afterList.clear();
				for(int i = 0; i < after.size(); i++){
					DataBg data_bg = after.get(i);
					if (i == 0) {
						afterList
								.add(new AverHelper(2, data_bg.getGluvalue(), 0, data_bg.datetime));
					} else {
						int pre_idx = afterList.size() - 1;
						AverHelper mAverHelper = afterList.get(pre_idx);
						if (mAverHelper.isSameTime(data_bg.datetime)) {
							mAverHelper.addValue(data_bg.getGluvalue(), 0);
							afterList.remove(pre_idx);
							afterList.add(mAverHelper);
						} else {
							afterList
									.add(new AverHelper(2, data_bg.getGluvalue(), 0, data_bg.datetime));
						}
					}
				}
				listSize = afterList.size();
				y2Values = new double[listSize];
				x2Values = new Date[listSize];
				for (int i = 0; i < listSize; i++) {
					AverHelper mAverHelper = afterList.get(i);
					y2Values[i] = mAverHelper.getFValue1Aver();
					x2Values[i] = new Date(mAverHelper.getMidTime());
				}

				List<AverHelper> otherList = new ArrayList<AverHelper>();
				otherList.clear();
				for(int i = 0; i < other.size(); i++){
					DataBg data_bg = other.get(i);
					if (i == 0) {
						otherList
								.add(new AverHelper(2, data_bg.getGluvalue(), 0, data_bg.datetime));
					} else {
						int pre_idx = otherList.size() - 1;
						AverHelper mAverHelper = otherList.get(pre_idx);
						if (mAverHelper.isSameTime(data_bg.datetime)) {
							mAverHelper.addValue(data_bg.getGluvalue(), 0);
							otherList.remove(pre_idx);
							otherList.add(mAverHelper);
						} else {
							otherList
									.add(new AverHelper(2, data_bg.getGluvalue(), 0, data_bg.datetime));
						}
					}
				}
				listSize = otherList.size();
				y3Values = new double[listSize];
				x3Values = new Date[listSize];
				for (int i = 0; i < listSize; i++) {
					AverHelper mAverHelper = otherList.get(i);
					y3Values[i] = mAverHelper.getFValue1Aver();
					x3Values[i] = new Date(mAverHelper.getMidTime());
				}
			} else {
				// WEEK and YEAR repeat the MONTH merging for all three lists with AverHelper mode
				// 3.
				List<AverHelper> beforeList = new ArrayList<AverHelper>();
				beforeList.clear();
				for(int i = 0; i < before.size(); i++){
					DataBg data_bg = before.get(i);
					if (i == 0) {
						beforeList
								.add(new AverHelper(3, data_bg.getGluvalue(), 0, data_bg.datetime));
					} else {
						int pre_idx = beforeList.size() - 1;
						AverHelper mAverHelper = beforeList.get(pre_idx);
						if (mAverHelper.isSameTime(data_bg.datetime)) {
							mAverHelper.addValue(data_bg.getGluvalue(), 0);
							beforeList.remove(pre_idx);
							beforeList.add(mAverHelper);
						} else {
							beforeList
									.add(new AverHelper(3, data_bg.getGluvalue(), 0, data_bg.datetime));
						}
					}
				}
				int listSize = beforeList.size();
				yValues = new double[listSize];
				xValues = new Date[listSize];
				for (int i = 0; i < listSize; i++) {
					AverHelper mAverHelper = beforeList.get(i);
					yValues[i] = mAverHelper.getFValue1Aver();
					xValues[i] = new Date(mAverHelper.getMidTime());
				}

				List<AverHelper> afterList = new ArrayList<AverHelper>();
				afterList.clear();
				for(int i = 0; i < after.size(); i++){
					DataBg data_bg = after.get(i);
					if (i == 0) {
						afterList
								.add(new AverHelper(3, data_bg.getGluvalue(), 0, data_bg.datetime));
					} else {
						int pre_idx = afterList.size() - 1;
						AverHelper mAverHelper = afterList.get(pre_idx);
						if (mAverHelper.isSameTime(data_bg.datetime)) {
							mAverHelper.addValue(data_bg.getGluvalue(), 0);
							afterList.remove(pre_idx);
							afterList.add(mAverHelper);
						} else {
							afterList
									.add(new AverHelper(3, data_bg.getGluvalue(), 0, data_bg.datetime));
						}
					}
				}
				listSize = afterList.size();
				y2Values = new double[listSize];
				x2Values = new Date[listSize];
				for (int i = 0; i < listSize; i++) {
					AverHelper mAverHelper = afterList.get(i);
					y2Values[i] = mAverHelper.getFValue1Aver();
					x2Values[i] = new Date(mAverHelper.getMidTime());
				}

				List<AverHelper> otherList = new ArrayList<AverHelper>();
				otherList.clear();
				for(int i = 0; i < other.size(); i++){
					DataBg data_bg = other.get(i);
					if (i == 0) {
						otherList
								.add(new AverHelper(3, data_bg.getGluvalue(), 0, data_bg.datetime));
					} else {
						int pre_idx = otherList.size() - 1;
						AverHelper mAverHelper = otherList.get(pre_idx);
						if (mAverHelper.isSameTime(data_bg.datetime)) {
							mAverHelper.addValue(data_bg.getGluvalue(), 0);
							otherList.remove(pre_idx);
							otherList.add(mAverHelper);
						} else {
							otherList
									.add(new AverHelper(3, data_bg.getGluvalue(), 0, data_bg.datetime));
						}
					}
				}
				listSize = otherList.size();
				y3Values = new double[listSize];
				x3Values = new Date[listSize];
				for (int i = 0; i < listSize; i++) {
					AverHelper mAverHelper = otherList.get(i);
					y3Values[i] = mAverHelper.getFValue1Aver();
					x3Values[i] = new Date(mAverHelper.getMidTime());
				}
			}
		}

		public void destroy() {

		}
	}

	/**
	 * Swapping the dataset or renderer replaces what later updates in this class use.
	 */
	public void setChartDataset(XYMultipleSeriesDataset chartDataset) {
		this.chartDataset = chartDataset;
	}

	public XYMultipleSeriesDataset getChartDataset() {
		return chartDataset;
	}

	public void setChartRenderer(XYMultipleSeriesRenderer chartRenderer) {
		this.chartRenderer = chartRenderer;
	}

	public XYMultipleSeriesRenderer getChartRenderer() {
		return chartRenderer;
	}

	public TimeSeries getTimeSeries() {
		return timeSeries;
	}

	public void setTimeSeries(TimeSeries timeSeries) {
		this.timeSeries = timeSeries;
	}

	public XYSeriesRenderer getxYSeriesRenderer() {
		return xYSeriesRenderer;
	}

	public void setxYSeriesRenderer(XYSeriesRenderer xYSeriesRenderer) {
		this.xYSeriesRenderer = xYSeriesRenderer;
	}

	/*自定义 Handler 用于处理消息数据*/
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread whose Looper was current when this ChartHelper was created, so
			// bQueryFlag and queryMinMaxDate are only touched there, while the x/y arrays are
			// written by WorkThread.
			switch (msg.what) {
				// If a load is already running, the new range replaces any earlier queued one;
				// only the newest is kept.
				case DATASET_QUERY:
					if (bQueryFlag) {
						queryMinMaxDate.clear();
						long queryFromDateLong = msg.getData().getLong("xMinLong");
						long queryToDateLong = msg.getData().getLong("xMaxLong");
						long tmpArr[] = new long[] { queryFromDateLong,
								queryToDateLong };
						queryMinMaxDate.add(tmpArr);
					} else {
						// When idle, the flag is set before the thread starts, so a QUERY that
						// arrives meanwhile is queued rather than starting a second thread.
						bQueryFlag = true;
						long queryFromDateLong = msg.getData().getLong("xMinLong");
						long queryToDateLong = msg.getData().getLong("xMaxLong");
						Date queryFromDate = new Date(queryFromDateLong);
						Date queryToDate = new Date(queryToDateLong);
						WorkThread mWorkThread = new WorkThread(queryFromDate,
								queryToDate);
						mWorkThread.start();
					}
					break;

				// Sent by updateChartView after a redraw: the flag is released, then raised again
				// at once if a range was queued, and that range is started.
				case DATASET_UPDATE:
					bQueryFlag = false;
					if (queryMinMaxDate.size() > 0) {
						bQueryFlag = true;
						long[] tmpLongArr = queryMinMaxDate.get(0);
						queryMinMaxDate.clear();
						Date queryFromDate = new Date(tmpLongArr[0]);
						Date queryToDate = new Date(tmpLongArr[1]);
						WorkThread mWorkThread = new WorkThread(queryFromDate,
								queryToDate);
						mWorkThread.start();
					}
					break;
				// WorkThread has finished writing the arrays; updateChartView redraws and posts
				// the UPDATE that ends this cycle.
				case DATASET_READY:
					updateChartView();
					break;
			}
			// Every message is also passed to the base Handler after the switch.
			super.handleMessage(msg);
		}

	};

	public double getLowerValue() {
		return lowerValue;
	}

	public void setLowerValue(double lowerValue) {
		this.lowerValue = lowerValue;
	}

	public double getUpperValue() {
		return upperValue;
	}

	public void setUpperValue(double upperValue) {
		this.upperValue = upperValue;
	}

	public TimeSeries getTimeSeries2() {
		return timeSeries2;
	}

	public void setTimeSeries2(TimeSeries timeSeries2) {
		this.timeSeries2 = timeSeries2;
	}

	public XYSeriesRenderer getxYSeriesRenderer2() {
		return xYSeriesRenderer2;
	}

	public void setxYSeriesRenderer2(XYSeriesRenderer xYSeriesRenderer2) {
		this.xYSeriesRenderer2 = xYSeriesRenderer2;
	}

	public TimeSeries getTimeSeries3() {
		return timeSeries3;
	}

	public void setTimeSeries3(TimeSeries timeSeries3) {
		this.timeSeries3 = timeSeries3;
	}

	public XYSeriesRenderer getxYSeriesRenderer3() {
		return xYSeriesRenderer3;
	}

	public void setxYSeriesRenderer3(XYSeriesRenderer xYSeriesRenderer3) {
		this.xYSeriesRenderer3 = xYSeriesRenderer3;
	}

	/**
	 * Requires createChartView to have run first, since mGraphicalView is only set there.
	 */
	public Bitmap getChartViewBitmap(){
		return mGraphicalView.toBitmap();
	}
}
