/*
 * Draws a fixed two-group blood-pressure bar chart on a white background, with a title band on
 * top, a grid of levelCount horizontal lines labelled from yLabel, and x labels in a bottom band.
 * Each group has a stacked bar showing three reference bands from the public level fields, and
 * beside it a bar for the stored average, coloured by the band it falls in. Every vertical
 * position goes through getBarHeight, which maps values on a 0–300 scale to canvas y inside the
 * plot area. The level fields and labels are public and are read on each draw; the average setters
 * request a redraw.
 */
package com.teldatix.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BpChart2 extends View {
	private int textColor = 0xff000000;// 标签的颜色
	private int lineGridColor = 0xfff39800;// 线的颜色
	private int myRed = 0xfff72e36;// 红色
	private int myGreen = 0xff3ddd00;// 绿色
	private int myblue = 0xfffaa52c;// 橙色

	private int xLabelHeight = 50;// x轴标签的高度
	private int titleHeight = 50;// 标题高度
	private int leftTipWidth = 10;// 左边的提醒区域宽度
	private int yLabelWidth = 50;// y轴区域宽度
	private int levelCount = 6;// 水平分割的段数
	private int barItemPadding = 20;// 同组两根柱子之间的距离
	private int barPadding = 40;// 柱子与分组边缘之间的距离
	private int xCount = 2;// x轴分组的个数

	public String title = "近一月血压";
	/**
	 * Read bottom-to-top in onDraw, so index 0 sits on the lowest grid line and the array needs at
	 * least levelCount + 1 entries; the texts are not tied to the 0–300 scale that getBarHeight
	 * uses.
	 */
	public String[] yLabel = { "0", "50", "100", "150", "200", "250", "300" };
	public String[] xLabel = { "舒张压", "收缩压" };

	//舒张压三个程度的值
	public int diasLevel_1 = 50;
	public int diasLevel_2 = 95;
	public int diasLevel_3 = 180;
	
	//收缩压三个程度的值
	public int sysLevel_1 = 95;
	public int sysLevel_2 = 140;
	public int sysLevel_3 = 230;

	/**
	 * A value of zero or less hides the matching average bar.
	 */
	private int averageDias = 100;// 舒张压平均值
	private int averageSys = 140;// 收缩压平均值

	public BpChart2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BpChart2(Context context) {
		this(context, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		init(canvas);
	}

	private void init(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), paint);

		paint.setTextSize(24);
		Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
		float baseline;
		paint.setTextAlign(Paint.Align.CENTER);
		// 绘制抬头
		paint.setColor(this.textColor);
		// fmi.top is negative, so this centres the text vertically in the 0..titleHeight band; the
		// int sum is halved with integer division.
		baseline = (0 + titleHeight - fmi.bottom - fmi.top) / 2;
		canvas.drawText(title, this.getWidth() / 2, baseline, paint);

		// 绘制水平分割线
		int viewHeight = this.getHeight() - this.xLabelHeight
				- this.titleHeight;
		// Plot height split into equal steps; e.g. a 700-px view gives 600 px of plot and 100 px
		// per step.
		float hPadding = (float) viewHeight / levelCount;
		float xStart = this.leftTipWidth + this.yLabelWidth;
		for (int i = 0; i <= levelCount; i++) {
			paint.setColor(lineGridColor);
			canvas.drawLine(xStart, this.titleHeight + i * hPadding,
					this.getWidth(), this.titleHeight + i * hPadding, paint);

			// 绘制y轴的标签
			paint.setColor(this.textColor);
			// i = 0 is the top line, so it takes the last label; x is the middle of the tip margin
			// plus the y-label column.
			canvas.drawText(yLabel[levelCount - i],
					(yLabelWidth + leftTipWidth * 2) / 2, this.titleHeight + i
							* hPadding, paint);
		}

		// 绘制y轴
		paint.setColor(this.textColor);
		canvas.drawLine(xStart, this.titleHeight, xStart, this.getHeight()
				- this.xLabelHeight, paint);

		// 绘制垂直分割线
		float xLabelWidth = (this.getWidth() - xStart) / xCount;
		for (int i = 0; i <= xCount; i++) {
			paint.setColor(this.lineGridColor);
			canvas.drawLine(xStart + (1 + i) * xLabelWidth, this.titleHeight,
					xStart + (1 + i) * xLabelWidth, this.getHeight()
							- this.xLabelHeight, paint);
		}

		// 绘制x轴标签
		int xLabelY = (this.getHeight() + this.getHeight() - xLabelHeight
				- fmi.bottom - fmi.top) / 2;
		paint.setColor(this.textColor);
		for (int i = 0; i < xCount; i++) {
			canvas.drawText(xLabel[i],
					(2 * xStart + i * xLabelWidth + (1 + i) * xLabelWidth) / 2,
					xLabelY, paint);
		}

		// 绘制条形图
		float barWidth = (xLabelWidth - barPadding * 2 - barItemPadding) / 2;
		float barX1_Start = xStart + barPadding;
		float barX1_End = barX1_Start + barWidth;

		// Canvas y grows downward, so higher levels give smaller y values.
		float y_level1 = this.getBarHeight(viewHeight, diasLevel_1);
		float y_level2 = this.getBarHeight(viewHeight, diasLevel_2);
		float y_level3 = this.getBarHeight(viewHeight, diasLevel_3);
		float y_start = this.getHeight() - xLabelHeight;

		// 绘制舒张压条形图
		paint.setColor(myblue);
		// Bands stack up from the axis: y_start to level 1, level 1 to level 2, then level 2 to
		// level 3.
		canvas.drawRect(barX1_Start, y_level1, barX1_End, y_start, paint);

		paint.setColor(myGreen);
		canvas.drawRect(barX1_Start, y_level2, barX1_End, y_level1, paint);

		paint.setColor(myRed);
		canvas.drawRect(barX1_Start, y_level3, barX1_End, y_level2, paint);

		// 绘制舒张压平均值
		if (this.averageDias > 0) {
			float x1_avarage_start = barX1_End + barItemPadding;
			float x1_avarage_end = x1_avarage_start + barWidth;
			float y1_avarage_start = this.getBarHeight(viewHeight,
					this.averageDias);

			// Only levels 1 and 2 choose the colour; e.g. the default 100 is above diasLevel_2
			// (95) and is drawn red.
			if (this.averageDias < diasLevel_1)
				paint.setColor(myblue);
			else if (this.averageDias > diasLevel_2)
				paint.setColor(myRed);
			else
				paint.setColor(myGreen);

			canvas.drawRect(x1_avarage_start, y1_avarage_start,
					x1_avarage_end, y_start, paint);
		}

		// 绘制收缩压条形图
		float barX2_Start = barX1_Start + xLabelWidth;
		float barX2_End = barX1_End + xLabelWidth;
		y_level1 = this.getBarHeight(viewHeight, sysLevel_1);
		y_level2 = this.getBarHeight(viewHeight, sysLevel_2);
		y_level3 = this.getBarHeight(viewHeight, sysLevel_3);

		paint.setColor(myblue);
		canvas.drawRect(barX2_Start, y_level1, barX2_End, y_start, paint);

		paint.setColor(myGreen);
		canvas.drawRect(barX2_Start, y_level2, barX2_End, y_level1, paint);

		paint.setColor(myRed);
		canvas.drawRect(barX2_Start, y_level3, barX2_End, y_level2, paint);

		// 绘制收缩压平均值
		if (this.averageSys > 0) {
			float x2_avarage_start = barX2_End + barItemPadding;
			float x2_avarage_end = x2_avarage_start + barWidth;
			float y2_avarage_start = this.getBarHeight(viewHeight,
					this.averageSys);

			if (averageSys < sysLevel_1)
				paint.setColor(myblue);
			else if (averageSys > sysLevel_2)
				paint.setColor(myRed);
			else
				paint.setColor(myGreen);

			canvas.drawRect(x2_avarage_start, y2_avarage_start,
					x2_avarage_end, y_start, paint);
		}

		// Requests another draw as soon as this one finishes, so onDraw runs again and again.
		invalidate();
	}

	/**
	 * Clamps value to 0..300 and maps it linearly up from the bottom of the plot; e.g. viewHeight
	 * 600 and value 150 give getHeight() - xLabelHeight - 300. Callers pass the same plot height
	 * used for the grid, so the bars line up with the grid lines.
	 */
	public float getBarHeight(float viewHeight, float value) {
		if (value < 0)
			value = 0;
		if (value > 300)
			value = 300;
		return this.getHeight() - this.xLabelHeight - value * viewHeight / 300;
	}

	public int getAverageDias() {
		return averageDias;
	}

	/**
	 * Stores the value and asks for a redraw; the bar colour is picked again on the next draw.
	 */
	public void setAverageDias(int averageDias) {
		this.averageDias = averageDias;
		this.invalidate();
	}

	public int getAverageSys() {
		return averageSys;
	}

	public void setAverageSys(int averageSys) {
		this.averageSys = averageSys;
		this.invalidate();
	}

}
