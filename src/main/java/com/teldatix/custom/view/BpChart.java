/*
 * Draws a blood-pressure classification chart as a custom view: six nested colored rectangles
 * share the lower-left corner, each smaller by a tenth of the chart's width and height, so the
 * visible L-shaped bands run from severe hypertension down to ideal pressure. Systolic values map
 * to the vertical axis and diastolic values to the horizontal one, and the averages set through
 * the setters are marked as white dots on the two axes. Each onDraw repaints everything from the
 * current fields, and the setters store a value and request a redraw.
 */
package com.teldatix.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Style;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.teldatix.guardiancloud.R;

/**
 * 图表：血压
 */
public class BpChart extends View{

	private int textColor = Color.BLACK;
	private int lineGridColor = 0xfff39800;

	private int myRed = 0xfff72e36;
	private int myGreen = 0xff3ddd00;
	private int myblue = 0xfffaa52c;

	private int xLabelHeight = 50;
	private int titleHeight = 50;
	private int leftTipWidth = 10;
	private int rightTipWidth = 50;
	private int yLabelWidth = 50;
	private int levelCount = 6;
	private int barItemPadding = 20;
	private int barPadding = 40;
	private int xCount = 2;
	
	public String title = "";
	public String xTitle = "";
	public String yTitle = "";
	
	/**
	 * Index i labels the top edge (yLabel) and right edge (xLabel) of rectangle i; the empty first
	 * entries leave the outermost rectangle's edges unlabeled.
	 */
	public String[] yLabel = {"","180", "160","140", "130", "120"};
	public String[] xLabel = {"","110","100","90", "85","80"};
	public String[] levelTip = null;
	
	/**
	 * The defaults place the dots at the middle of the bottom axis and 0.7 of the chart height up
	 * the left axis.
	 */
	private int averageDias = 80;
	private int averageSys = 140;

	public BpChart(Context context) {
		this(context, null);
	}

	public BpChart(Context context, AttributeSet attrs){
		super(context, attrs);

		// 最近血压
		title = context.getString(R.string.recent_blood_pressure);
		levelTip = new String[6];
		levelTip[0] =context.getString(R.string.severe_hypertension);
		levelTip[1] =context.getString(R.string.moderate_hypertension);
		levelTip[2] =context.getString(R.string.mild_hypertension);
		levelTip[3] =context.getString(R.string.normal_high_value);
		levelTip[4] =context.getString(R.string.normal_blood_pressure);
		levelTip[5] =context.getString(R.string.ideal_blood_pressure);
		xTitle = context.getString(R.string.diastolic_low_pressure);
		yTitle = context.getString(R.string.systolic_up_pressure);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		init(canvas);
	}

	private void init(Canvas canvas){
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Style.FILL);
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

		paint.setTextSize(24);
		FontMetricsInt fm = paint.getFontMetricsInt();
		paint.setTextAlign(Align.CENTER);
		
		// 标题
		paint.setColor(textColor);
		float tb = (titleHeight+0 - fm.bottom-fm.top)/2;
		canvas.drawText(title,getWidth()/2, tb, paint);

		paint.setTextAlign(Align.LEFT);
		canvas.drawText(yTitle,0, tb, paint);

		paint.setTextAlign(Align.RIGHT);
		// The baseline is centered in the strip of height xLabelHeight below the chart, and the
		// text is right-aligned to the view's edge.
		float xb = (getHeight()*2-xLabelHeight - fm.bottom-fm.top)/2;
		canvas.drawText(xTitle,getWidth(), xb, paint);

		// leftWidth holds the tip margin plus the y-label column, rightTipWidth is left free on
		// the right, and titleHeight and xLabelHeight bound the chart vertically.
		float leftWidth = leftTipWidth+yLabelWidth;
		float rightWidth = getWidth()-rightTipWidth;
		float ChartWidth = getWidth()-rightTipWidth-leftWidth;
		float ChartHeight = getHeight()-titleHeight-xLabelHeight;
		for (int i = 0; i < 6; i++) {
			// 设置颜色
			if (i==0) {
				paint.setColor(0xffc44e34);
			}else if (i==1) {
				paint.setColor(0xffd68835);
			}else if (i==2) {
				paint.setColor(0xffe6ed8e);
			}else if (i==3) {
				paint.setColor(0xff86ba3b);
			}else if (i==4) {
				paint.setColor(0xff1e7f32);
			}else if (i==5) {
				paint.setColor(0xff034819);
			}
			// 画柱形图
			float barbottom = titleHeight + ChartHeight*i  * 10 / 100;
			float barTop = getHeight()-xLabelHeight ;

			float barRight = rightWidth - ChartWidth*i  * 10 / 100;

			canvas.drawRect(leftWidth,barbottom, barRight, barTop, paint);

			// 画表格内容（表头）
			paint.setTextAlign(Align.LEFT);
			paint.setColor(Color.BLACK);

			// Each band's tip is centered between its rectangle's top and the next one's top; the
			// last rectangle has no smaller neighbor, so its tip is centered between its top and
			// the bottom axis.
			if (i==levelCount-1) {
				float textb = (barbottom+getHeight()-xLabelHeight - fm.bottom-fm.top)/2;
				canvas.drawText(levelTip[i], leftWidth+50, textb,paint);
			}else {
				float textb = (barbottom+titleHeight+(i+1)*ChartHeight  * 10 / 100 - fm.bottom-fm.top)/2;
				canvas.drawText(levelTip[i], leftWidth+50, textb,paint);
			}
			
			paint.setTextAlign(Align.CENTER);
			// 左坐标刻度
			canvas.drawText(yLabel[i], leftWidth/2, barbottom , paint);
			// 下坐标刻度
			canvas.drawText(xLabel[i], barRight, getHeight()-xLabelHeight/2, paint);
		}
		// The axes are 10-pixel gradient strokes; the left one is centered 5 pixels inside
		// leftWidth so it sits over the rectangles' left edge.
		paint.setStrokeWidth(10);
		//左边竖线
		LinearGradient xl = new LinearGradient(leftWidth+5, getHeight()-xLabelHeight, 
				leftWidth+5, titleHeight, 0xffbc462c, 0xffe4b436, Shader.TileMode.MIRROR);
		paint.setShader(xl);
		canvas.drawLine(leftWidth+5,getHeight()-xLabelHeight, leftWidth+5,titleHeight,paint);

		//底部横线
		xl = new LinearGradient(leftWidth+5, getHeight()-xLabelHeight,
				getWidth()+5, getHeight()-xLabelHeight, 0xffbc462c, 0xffe4b436, Shader.TileMode.MIRROR);
		paint.setShader(xl);
		canvas.drawLine(leftWidth,getHeight()-xLabelHeight, rightWidth,getHeight()-xLabelHeight,paint);
		// Clearing the shader lets the dots below use plain white instead of the gradient.
		paint.setShader(null);

		paint.setColor(Color.WHITE);
		// 舒张压
		if (averageDias > 0 && averageDias < 80) {
			canvas.drawCircle(leftWidth + ChartWidth / 2 * averageDias / 80, getHeight()-xLabelHeight, 5, paint);
		} else if (averageDias >= 80 && averageDias < 85) {
			canvas.drawCircle(leftWidth + ChartWidth / 2 + averageDias % 80 * ChartWidth / 10 / 5,
					getHeight()-xLabelHeight, 5, paint);
		} else if (averageDias >= 85 && averageDias < 90) {
			canvas.drawCircle(leftWidth +6*ChartWidth/10 +averageDias % 85 * ChartWidth / 10 / 5,
					getHeight()-xLabelHeight, 5, paint);
		} else if (averageDias >= 90 && averageDias < 100) {
			canvas.drawCircle(leftWidth + 7*ChartWidth/10 +averageDias % 90 * ChartWidth / 10 / 10,
					getHeight()-xLabelHeight, 5, paint);
		} else if (averageDias >= 100 && averageDias < 110) {
			canvas.drawCircle(leftWidth + 8*ChartWidth/10 +averageDias % 100 * ChartWidth / 10 / 10,
					getHeight()-xLabelHeight, 5, paint);
		}else if (averageDias>=110) {
			canvas.drawCircle(leftWidth + 9*ChartWidth/10 +averageDias % 110 * ChartWidth / 10 / 50,
					getHeight()-xLabelHeight, 5, paint);
		}
		
		// 收缩压
		if (averageSys > 0 && averageSys < 120) {
			canvas.drawCircle(leftWidth+5, getHeight() -  xLabelHeight - ChartHeight / 2 * averageSys / 120,  5, paint);
		} else if (averageSys >= 120 && averageSys < 130) {
			canvas.drawCircle(leftWidth+5, getHeight() - xLabelHeight -ChartHeight/2-averageSys%120*ChartHeight/10/10,5,paint);
		} else if (averageSys >= 130 && averageSys < 140) {
			canvas.drawCircle(leftWidth+5, getHeight() - xLabelHeight -6*ChartHeight/10-averageSys%130*ChartHeight/10/10,5,paint);
		}else if (averageSys >= 140 && averageSys < 160) {
			canvas.drawCircle(leftWidth+5, getHeight() - xLabelHeight -7*ChartHeight/10-averageSys%140*ChartHeight/10/20,5,paint);
		}else if (averageSys >= 160 && averageSys < 180) {
			canvas.drawCircle(leftWidth+5, getHeight() - xLabelHeight -8*ChartHeight/10-averageSys%160*ChartHeight/10/20,5,paint);
		}else if (averageSys>=180) {
			canvas.drawCircle(leftWidth+5, getHeight() - xLabelHeight -9*ChartHeight/10-averageSys%180*ChartHeight/10/60,5,paint);
		}
		
		invalidate();
	}
	
	/**计算柱形图柱形高度
	 * @param height 最高的高度
	 * @param data 当前柱形数据
	 */
	public float getBarHeight(float height ,float data){
		// data is clamped to 0–300, and the result is a y coordinate, not a height: the bottom
		// axis minus data/300 of height, so height 300 and data 150 give getHeight() -
		// xLabelHeight - 150.
		if (data < 0) {
			data = 0;
		}
		if (data > 300) {
			data = 300;
		}
		return getHeight()-xLabelHeight - height * data / 300;
	}
	
	public int getAverageDias() {
		return averageDias;
	}
	
	public void setAverageDias(int dias) {
		averageDias = dias;
		invalidate();
	}
	
	public int getAverageSys() {
		return averageSys;
	}
	
	public void setAverageSys(int sys) {
		averageSys = sys;
		invalidate();
	}
}
