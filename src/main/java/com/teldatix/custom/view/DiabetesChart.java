/*
 * Draws a fixed three-group bar chart of blood sugar readings on a 0–25 scale, with a title band
 * on top, a label band below and a grid in between. Each group pairs a reference bar, stacked from
 * hard-coded green and red segments, with a value bar taken from bar1Height, bar2Height or
 * bar3Height. All geometry is recomputed from the view size on every onDraw, and getBarHeight maps
 * a reading to a y coordinate. The setters store a reading and call invalidate so the next draw
 * uses it.
 */
package com.teldatix.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.teldatix.guardiancloud.R;

public class DiabetesChart extends View {

	private int textColor = 0xFF000000;//字体颜色
	private int lineGridColor = 0xFFF39800;//表格边线颜色
	private int warnColor = 0xFFFAA52C;//长条告警颜色
	private int myRed = 0xFFF72E36;
	private int myGreen = 0xFF3DDD00;
	
	private int xLabelHeight = 50;//x轴文字高度
	private int titleHeight = 50;//标题文字高度
	private int leftTipWidth = 10;//左侧突出长度
	private int yLabelWidth = 40;//y轴文字宽度
	private int levelCount = 5;//y轴等级数
	private int barItemPadding = 20;//每个长条之间的间隔
	private int barPadding = 40;//每一个柱子四周的空白区域
	
	/**
	 * Readings are in chart units. getBarHeight clamps them to 0..25, and a group's value bar is
	 * skipped when its reading is 0 or below.
	 */
	private float bar1Height = 11;
	private float bar2Height = 9;
	private float bar3Height = 15;
	
	/**
	 * Number of groups, which is also the number of grid columns; xLabel must hold at least this
	 * many entries.
	 */
	private int xCount = 3;//垂直标注个数
	
	public String title = "";
	public String[] xLabel = null;
	/**
	 * Y labels listed from bottom to top. The array needs levelCount + 1 entries, because the grid
	 * loop reads index levelCount - i for i from 0 to levelCount.
	 */
	public String[] yLabel = {"0","5","10","15","20","25"};
	
	public DiabetesChart(Context context) {
		this(context, null);
	}
	
	public DiabetesChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		title = context.getString(R.string.recent_blood_sugar);
		xLabel = new String[3];
		xLabel[0] = context.getString(R.string.fasting_blood_glucose);
		xLabel[1] = context.getString(R.string.postprandial_blood_sugar);
		xLabel[2] = context.getString(R.string.glucose_2_hours);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		init(canvas);
	}
	
	/**
	 * Paints everything in one pass with a single Paint whose colour is switched before each
	 * shape, so each draw call depends on the setColor just before it.
	 */
	private void init(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(0xffffffff);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		
		paint.setTextSize(24.0F);
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(textColor);
		// fm.top is negative, so subtracting top and bottom and halving centres the text
		// vertically in the 0..titleHeight band. The sum is an int, so the halving truncates.
		float baseline = (titleHeight + 0 - fm.bottom - fm.top) / 2;
		canvas.drawText(title, getWidth() / 2, baseline, paint);
		float chartHeight = getHeight() - xLabelHeight - titleHeight;
		float cellHeight = chartHeight / levelCount;
		float xStartMargin = leftTipWidth + yLabelWidth;
		// Example: a 500 by 600 view gives chartHeight 500, cellHeight 100, xStartMargin 50 and
		// cellWidth 150.
		float cellWidth = (getWidth() - xStartMargin) / xCount;
		for (int i = 0; i <= levelCount; i++) {
			paint.setColor(lineGridColor);
			canvas.drawLine(xStartMargin, titleHeight + cellHeight * i, getWidth(), titleHeight + cellHeight * i, paint);
			paint.setColor(textColor);
			// Text is centre-aligned at x = (2 * 10 + 40) / 2 = 30, the middle of the tip and
			// label strip, and the top grid line gets the label "25".
			canvas.drawText(yLabel[levelCount-i], (leftTipWidth * 2 + yLabelWidth) / 2, titleHeight + cellHeight * i, paint);
		}
		paint.setColor(textColor);
		canvas.drawLine(xStartMargin, titleHeight, xStartMargin, getHeight() - xLabelHeight, paint);
		for (int i = 1; i <= xCount + 1; i++) {
			paint.setColor(lineGridColor);
			canvas.drawLine(xStartMargin + i * cellWidth, titleHeight, xStartMargin + i * cellWidth, getHeight() - xLabelHeight, paint);
		}
		// Uses the same centring as the title, applied to the band from getHeight() - xLabelHeight
		// to getHeight().
		baseline = (getHeight() + getHeight() - xLabelHeight - fm.bottom - fm.top) / 2;
		paint.setColor(textColor);
		for (int i = 0; i < xCount; i++) {
			canvas.drawText(xLabel[i], (xStartMargin * 2 + i * cellWidth + (i+1) * cellWidth) / 2, baseline, paint);
		}
		// Width of each of the two bars in a group: the cell minus padding on both sides and the
		// gap between the bars, halved. A 150 px cell gives (150 - 80 - 20) / 2 = 25.
		float midMargin = ((cellWidth - barPadding * 2) - barItemPadding) / 2;
		float xLeftPadding = xStartMargin + barPadding;
		
		float xRightPadding = xStartMargin + barPadding + midMargin;
		
		// Reference levels 20 and 7 on the 0..25 scale, expressed as y coordinates. With
		// chartHeight 500 in a 600 px view, bar1High is 150 and bar1Low is 410.
		float bar1High = (getHeight() - xLabelHeight) - (20f * chartHeight / 25f);
		float bar1Low = (getHeight() - xLabelHeight) - (chartHeight * 7f / 25f);
		float barBottom = getHeight() - xLabelHeight;
		paint.setColor(myGreen);
		canvas.drawRect(xLeftPadding, bar1Low, xRightPadding, barBottom, paint);
		paint.setColor(0xffffffff);
		canvas.drawText("7", (xLeftPadding + xRightPadding) / 2, (bar1Low + barBottom) / 2, paint);
		paint.setColor(myRed);
		canvas.drawRect(xLeftPadding, bar1High, xRightPadding, bar1Low, paint);
		paint.setColor(0xffffffff);
		// The red segment spans 7 to 20, so its label is the difference, 13.
		canvas.drawText("13", (xLeftPadding + xRightPadding) / 2, (bar1High + bar1Low) / 2, paint);
		if (bar1Height > 0) {
			// The value bar sits one barItemPadding to the right of the reference bar and has the
			// same width.
			xLeftPadding = xRightPadding + barItemPadding;
			xRightPadding = xLeftPadding + midMargin;
			float barHeight = getBarHeight(chartHeight, bar1Height);
			// In the first group, readings up to 7 are drawn green and higher ones use warnColor.
			if (bar1Height <= 7) {
				paint.setColor(myGreen);
			}
			else {
				paint.setColor(warnColor);
			}
			canvas.drawRect(xLeftPadding, barHeight, xRightPadding, barBottom, paint);
			paint.setColor(0xffffffff);
			canvas.drawText(String.format("%.1f", bar1Height), (xLeftPadding + xRightPadding) / 2, (barHeight + barBottom) / 2, paint);
		}
		xLeftPadding = xStartMargin + barPadding + cellWidth;
		xRightPadding = xStartMargin + barPadding + midMargin + cellWidth;
		// The second group's reference split is at 11.1; with the sizes above this is y = 550 -
		// 222 = 328.
		float barHeight = getBarHeight(chartHeight, 11.1f);
		paint.setColor(myGreen);
		canvas.drawRect(xLeftPadding, barHeight, xRightPadding, barBottom, paint);
		paint.setColor(0xffffffff);
		canvas.drawText("11.1", (xLeftPadding + xRightPadding) / 2, (barHeight + barBottom) / 2, paint);
		paint.setColor(myRed);
		canvas.drawRect(xLeftPadding, bar1High, xRightPadding, barHeight, paint);
		paint.setColor(0xffffffff);
		// The red segment spans 11.1 to 20 and is labelled with the difference, 8.9.
		canvas.drawText("8.9", (xLeftPadding + xRightPadding) / 2, (barHeight + bar1High) / 2, paint);
		if (bar2Height > 0) {
			xLeftPadding = xRightPadding + barItemPadding;
			xRightPadding = xLeftPadding + midMargin;
			float valueBarHeight = getBarHeight(chartHeight, bar2Height);
			if (bar2Height <= 11.1) {
				paint.setColor(myGreen);
			}
			else {
				paint.setColor(warnColor);
			}
			canvas.drawRect(xLeftPadding, valueBarHeight, xRightPadding, barBottom, paint);
			paint.setColor(0xffffffff);
			canvas.drawText(String.format("%.1f", bar2Height), (xLeftPadding + xRightPadding) / 2, (valueBarHeight + barBottom) / 2, paint);
		}
		
		// The third group reuses barHeight from the second, so its reference bar has the same 11.1
		// split.
		xLeftPadding = xStartMargin + barPadding + cellWidth * 2;
		xRightPadding = xStartMargin + barPadding + midMargin + cellWidth * 2;
		
		paint.setColor(myGreen);
		canvas.drawRect(xLeftPadding, barHeight, xRightPadding, barBottom, paint);
		paint.setColor(0xffffffff);
		canvas.drawText("11.1", (xLeftPadding + xRightPadding) / 2, (barHeight + barBottom) / 2, paint);
		paint.setColor(myRed);
		canvas.drawRect(xLeftPadding, bar1High, xRightPadding, barHeight, paint);
		paint.setColor(0xffffffff);
		canvas.drawText("8.9", (xLeftPadding + xRightPadding) / 2, (barHeight + bar1High) / 2, paint);
		if (bar3Height > 0) {
			xLeftPadding = xRightPadding + barItemPadding;
			xRightPadding = xLeftPadding + midMargin;
			float valueBarHeight = getBarHeight(chartHeight, bar3Height);
			if (bar3Height <= 11.1) {
				paint.setColor(myGreen);
			}
			else {
				paint.setColor(warnColor);
			}
			canvas.drawRect(xLeftPadding, valueBarHeight, xRightPadding, barBottom, paint);
			paint.setColor(0xffffffff);
			canvas.drawText(String.format("%.1f", bar3Height), (xLeftPadding + xRightPadding) / 2, (valueBarHeight + barBottom) / 2, paint);
		}
		invalidate();
	}
	
	/**
	 * Returns the y coordinate of the bar's top, not a length. A reading of 11 with chartHeight
	 * 500 in a 600 px view gives 550 - 220 = 330. Readings outside 0..25 are clamped first, so
	 * bars stay inside the grid.
	 */
	public float getBarHeight(float chartHeight, float val) {
		if (val < 0) {
			val = 0;
		}
		if (val > 25) {
			val = 25;
		}
		float barHeight = (getHeight() - xLabelHeight) - (val * chartHeight / 25f);
		return barHeight;
	}

	public float getBar1Height() {
		return bar1Height;
	}

	/**
	 * Each setter triggers a redraw so the new reading appears.
	 */
	public void setBar1Height(float bar1Height) {
		this.bar1Height = bar1Height;
		invalidate();
	}

	public float getBar2Height() {
		return bar2Height;
	}
	
	public void setBar2Height(float bar2Height) {
		this.bar2Height = bar2Height;
		invalidate();
	}

	public float getBar3Height() {
		return bar3Height;
	}

	public void setBar3Height(float bar3Height) {
		this.bar3Height = bar3Height;
		invalidate();
	}
	
	
}
