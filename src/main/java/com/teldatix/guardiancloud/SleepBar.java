/*
 * Draws a sleep record as a row of equal-width coloured columns, one for each entry of the string
 * array given to setSleepData. Entries "0" and "1" fill the full height in the deep colour, and
 * "2" fills the lower three quarters in the quiet colour. Any other value fills the lower half in
 * the wake colour. setSleepData stores the array and invalidates, onDraw repaints through init,
 * and with a null or empty array nothing is drawn.
 */
package com.teldatix.guardiancloud;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

public class SleepBar extends View {
	private float mScreenDensity;
	private String[] sleepData= null;
	private int deepColor = 0xFF3DA5EE;
	private int quietColor = 0xFF1263BC;
	private int wakeColor = 0xFFF39800;
	private Resources mResources;
	
	public SleepBar(Context context) {
		this(context, null);
	}
	
	public SleepBar(Context context, AttributeSet attrs){
		super(context, attrs);
		initSleepBar(context);
	}
	
	private void initSleepBar(Context context) {
		mResources = context.getResources();
        DisplayMetrics metrics = mResources.getDisplayMetrics();
        mScreenDensity = metrics.density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		init(canvas);
	}
	
	/**
	 * Column width is the view width divided by the entry count. For example, a width of 300 with
	 * 6 entries gives 50 px columns, and entry 2 holding "2" in a 100 px tall view is drawn from
	 * (100, 25) to (150, 100).
	 */
	private void init(Canvas canvas){
		int totalnum = 0;
		if(sleepData != null && sleepData.length > 0 )
		{
			totalnum = sleepData.length;
		}
		else
		{
			return;
		}
		
		for(int l = 0; l < totalnum; l++)
		{
			Log.i("sleep", "sleepStatus["+l+"]="+sleepData[l]);
		}
		
		Paint p = new Paint();
		p.setColor(0xFF888888);
		p.setStyle(Paint.Style.FILL);
		
		//设置画面的高度和宽度
		float  screen_w = getWidth();        //计算整个宽度
		float  Height_item = 0;         //单个长度,从上到下
		float  width_item = screen_w/(float)totalnum;    //单个宽度,从左到右
		for(int i = 0; i < totalnum; i++)
		{
			if("1".equals(sleepData[i]) || "0".equals(sleepData[i]))
			{
				p.setColor(deepColor);
				// Height_item is the top edge of the column, so 0 reaches the top, while a quarter
				// or half of the height leaves that much empty above.
				Height_item = 0;
			}
			else if("2".equals(sleepData[i]))
			{
				p.setColor(quietColor);
				Height_item = getHeight()*(float)0.25;
			}
			else
			{
				p.setColor(wakeColor);
				Height_item = getHeight()*(float)0.5;
			}
			
			canvas.drawRect((float)i*width_item, Height_item, (float)(i+1)*width_item, getHeight(), p);
		}
		invalidate();
	}
	
	public void setSleepData(String[] data){
		sleepData = data;
		invalidate();
	}
	
	public int getDeepColor(){
		return deepColor;
	}
	
	/**
	 * The colour setters do not invalidate, so a new colour appears only at the next redraw.
	 */
	public void setDeepColor(int color){
		deepColor = color;
	}
	
	public int getQuietColor(){
		return quietColor;
	}
	
	public void setQuietColor(int color){
		quietColor = color;
	}
	
	public int getWakeColor(){
		return wakeColor;
	}
	
	public void setWakeColor(int color){
		wakeColor = color;
	}
	
	public String[] getSleepData(){
		return sleepData;
	}
}
