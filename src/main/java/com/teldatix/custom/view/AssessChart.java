/*
 * Draws a risk-assessment chart as a custom view: a white grid of five rows labeled from highest
 * to lowest risk, a left label column one fifth of the width, and three equal columns. The first
 * column stacks all five level colors as a key, the second shows a bar rising from the bottom by
 * the current level, and the third a bar for the desired level. Each onDraw repaints the whole
 * chart, and setCurLevel stores a new level and requests a redraw.
 */
package com.teldatix.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

import com.teldatix.guardiancloud.R;

/**
 * 图表：风险评估
 */
public class AssessChart extends View{

	private int textColor = Color.BLACK;
	private int lineBottomColor = 0xff1263bc;
	private int lineGridColor = 0xfff39800;

	/**
	 * Colors are indexed by row from the top: index 0 is the highest-risk row and index 4 the
	 * lowest.
	 */
	private int[] levelColor = {0xfff72e36,0xfffaa52c,0xfffede33,0xff89c6fc,0xff3ddd00};
	private int xLabelHeight = 50;
	// 评估等级个数
	private int levelCount = 5;
	// 横坐标的数目
	private int xCount = 3;
	
	// 纵坐标名称
	public String[] yLabel = null;
	// 横坐标名称
	public String[] xLabel = null;
	// 当前等级
	private int curLevel = 2;
	// 期望等级
	private int wantLevel = 1;
	
	public AssessChart(Context context) {
		this(context, null);
	}

	public AssessChart(Context context, AttributeSet attrs){
		super(context, attrs);
		yLabel = new String[5];
		xLabel = new String[3];
		yLabel[0] = context.getString(R.string.extremely_high_risk);
		yLabel[1] = context.getString(R.string.high_risk);
		yLabel[2] = context.getString(R.string.moderate_risk) ;
		yLabel[3] = context.getString(R.string.low_risk);
		yLabel[4] = context.getString(R.string.extremely_low_risk);
		xLabel[0] = context.getString(R.string.risk_level);
		xLabel[1] = context.getString(R.string.current_risk);
		xLabel[2] = context.getString(R.string.ideal_risk);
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

		// The bottom xLabelHeight pixels hold the column captions; the rest splits into levelCount
		// equal rows.
		float ChartHeight = getHeight()-xLabelHeight;
		float itemHeight = ChartHeight/levelCount;
		float leftWidth = getWidth()/5 ;
		float itemWidth=(getWidth()-leftWidth)/xCount;
		float rightWidth = getWidth();
		
		// barbottom and barTop name the left and right x edges of each bar, inset 20 pixels from
		// its column.
		float barbottom1 = leftWidth+20;
		float barTop1 = leftWidth+itemWidth -20;
		
		float barbottom2 = leftWidth+itemWidth +20;
		float barTop2 = leftWidth+itemWidth*2 -20;
		
		float barbottom3 = leftWidth+itemWidth*2+20;
		float barTop3 = leftWidth+itemWidth*3 -20;
		for (int i = 0; i < levelCount; i++) {
			// 画表格线
			paint.setColor(lineGridColor);
			canvas.drawLine(0, itemHeight*(i+1), rightWidth, itemHeight*(i+1), paint);
			// 画表格内容（表头）
			paint.setColor(textColor);
			// Subtracting fm.top + fm.bottom from the row's top plus bottom and halving gives a
			// baseline that centers the text vertically in the row.
			float textb = (itemHeight*(i+1)+itemHeight*i - fm.bottom-fm.top)/2;
			canvas.drawText(yLabel[i],leftWidth/2,textb,paint);
			
			// 画柱形图
			paint.setColor(levelColor[i]);
			canvas.drawRect(barbottom1, itemHeight*i, barTop1,itemHeight*(i+1), paint);
		}
		// 左边竖线
		paint.setColor(lineBottomColor);
		canvas.drawLine(leftWidth,0, leftWidth, ChartHeight, paint);
		
		// 横坐标刻度
		float b = (getHeight()+ChartHeight - fm.bottom-fm.top)/2;
		paint.setColor(textColor);
		canvas.drawText(xLabel[0], (barbottom1+barTop1)/2, b, paint);
		canvas.drawText(xLabel[1], (barbottom2+barTop2)/2, b, paint);
		canvas.drawText(xLabel[2], (barbottom3+barTop3)/2, b, paint);
		//当前水平
		if(curLevel > 0){
			// A level of n fills n rows up from the bottom in the color of the row it reaches;
			// e.g. curLevel 2 uses levelColor[3] and spans ChartHeight - 2 * itemHeight to
			// ChartHeight. Levels of zero or below draw no bar.
			paint.setColor(levelColor[levelCount-curLevel]);
			canvas.drawRect(barbottom2, ChartHeight-curLevel*itemHeight, barTop2,ChartHeight, paint);
		}
		
		//理想水平
		paint.setColor(levelColor[levelCount-wantLevel]);
		canvas.drawRect(barbottom3, ChartHeight-wantLevel*itemHeight, barTop3,ChartHeight, paint);
		
		invalidate();
	}

	public int getCurLevel() {
		return curLevel;
	}

	public void setCurLevel(int curLevel) {
		// Values above 5 are clamped to 5, so the color index levelCount - curLevel stays at 0 or
		// more; zero and negative values are kept and hide the bar.
		this.curLevel = curLevel > 5 ? 5 : curLevel;
		invalidate();
	}
}
