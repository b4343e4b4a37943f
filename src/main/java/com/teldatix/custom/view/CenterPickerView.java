/*
 * Draws a horizontal row of labels with the selected item centred in larger, brighter text and its
 * neighbours spaced labelWidth apart on each side in smaller text, with an optional caption strip
 * underneath. A drag shifts the whole row by offset. On release, a tap scrolls the tapped point
 * toward the centre and a fling keeps moving with decaying speed; both animations run as delayed
 * messages to mHandler every 10 ms. When either ends, calResult turns the accumulated offset into
 * a whole number of label steps, moves selectedIndex, resets offset and notifies the listener.
 * Drawing waits until onMeasure has run, and touches are ignored until a non-empty list is set.
 */
package com.teldatix.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向滚动选择控件，选中项居中显示
 */

public class CenterPickerView extends View
{
	private List<CenterPicker> mDataList;
	private onSelectListener mSelectListener;
	private Paint mPaint;
	private int mViewHeight; // 控件的高度
	private int mViewWidth; // 控件的宽度
	/**
	 * Cached size of mDataList; the touch and draw paths test this rather than the list.
	 */
	private int mListSize = 0; // 数据的长度
	// 字体的颜色
	private int selectedColor = 0xffffffff;// 被选中的字体颜色
	private int unSelectedColorFirst = 0xffd6efee;// 未选字体颜色1
	private int unSelectedColorNext = 0xff9ddedb;// 未选字体颜色2
	private float selectedSize = 22;// sp
	private float unSelectedSizeFisrt = 18;// sp
	private float unSelectedSizeNext = 16;// sp
	private float mTouchDownX;
	private float mTouchDownY;
	private boolean isInit = false;
	// 背景色
	private int backgroundColor = 0xffffffff;
	/**
	 * Horizontal spacing between item centres, converted to px in the constructors and replaced by
	 * setData(datas, index).
	 */
	private int labelWidth = 60;// dp
	private int selectedIndex = 0;
	private float baseline;
	/**
	 * Horizontal shift in px applied to every item while dragging or animating; calResult folds it
	 * into selectedIndex and sets it back to 0.
	 */
	private float offset = 0;
	private VelocityTracker vTracker = null;
	private static final int MOVE_SPAN = 5;// touch slop before a move counts as a drag
	private boolean moveSpanOut = false;
	private static final int MSG_UPDATE_BY_SPEED = 1;
	private static final int MSG_UPDATE_BY_DISTAN = 2;
	private int bottomHight = 20;// dp
	Paint.FontMetricsInt fmi;
	private boolean isShowTip = false;
	/**
	 * Runs both release animations on the UI thread: each message moves offset one step, redraws,
	 * and either reposts itself after 10 ms or calls calResult to settle.
	 */
	Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:// update by speed
				// The tracker was computed with units of 1, so the speed is in px per ms and
				// xSpeed * 10 is the distance covered in one 10 ms step.
				float xSpeed = msg.getData().getFloat("xSpeed");
				if(Math.abs(xSpeed)<0.5){// too slow, stop and settle
					calResult();
				}else{
					Log.i("tom","handleMessage="+"offset="+offset);
					offset += xSpeed * 10;// move by speed, then decay the speed
					Message message = mHandler.obtainMessage(MSG_UPDATE_BY_SPEED);
					Bundle bundle = new Bundle();
					// Speed decays by 5% per step; starting at 2 px/ms it falls below 0.5 after
					// about 27 steps, roughly 0.27 s of coasting.
					bundle.putFloat("xSpeed", xSpeed * 0.95f);
					message.setData(bundle);
					mHandler.sendMessageDelayed(message, 10);
				}

				invalidate();
				break;

			case 2:// update by distance
				float distan = msg.getData().getFloat("distan");
				// Stops once offset reaches the target; a distance of 0 stops at once and only
				// snaps any small slop-level offset back to 0.
				if (Math.abs(offset) >= Math.abs(distan))
				{
					offset = distan;
					calResult();
				}
				else
				{
					Log.i("tom","handleMessage="+"offset="+offset);
					// Each step adds a tenth of the target, so a tap animation takes about ten 10
					// ms steps.
					offset += 0.1f * distan;// advance a tenth of the distance per step
					Message message = mHandler.obtainMessage(MSG_UPDATE_BY_DISTAN);
					Bundle bundle = new Bundle();
					bundle.putFloat("distan", distan);
					message.setData(bundle);
					mHandler.sendMessageDelayed(message, 10);
				}
				invalidate();
				break;
			}
		}
	};

	public CenterPickerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Sizes are declared in sp and dp and converted to px once here, before init sets up the
		// paint.
		this.selectedSize = Util.sp2px(context, this.selectedSize);
		this.unSelectedSizeFisrt = Util.sp2px(context, this.unSelectedSizeFisrt);
		this.unSelectedSizeNext = Util.sp2px(context, this.unSelectedSizeNext);
		this.labelWidth = Util.dip2px(context, this.labelWidth);
		this.bottomHight = Util.dip2px(context, this.bottomHight);
		init();
	}

	public CenterPickerView(Context context)
	{
		super(context);
		this.selectedSize = Util.sp2px(context, this.selectedSize);
		this.unSelectedSizeFisrt = Util.sp2px(context, this.unSelectedSizeFisrt);
		this.unSelectedSizeNext = Util.sp2px(context, this.unSelectedSizeNext);
		this.labelWidth = Util.dip2px(context, this.labelWidth);
		this.bottomHight = Util.dip2px(context, this.bottomHight);
		init();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mViewHeight = getMeasuredHeight();
		mViewWidth = getMeasuredWidth();
		// onDraw draws nothing until this flag is set, because the centre position needs the
		// measured size.
		isInit = true;
		invalidate();
	}

	private void init()
	{
		mDataList = new ArrayList<CenterPicker>();
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (isInit)
		{
			drawData(canvas);
		}
	}

	private void drawData(Canvas canvas)
	{
		if(!isShowTip){
			bottomHight=0;
		}
		// Vertical centre of the area above the caption strip, or of the whole view when the strip
		// height is 0.
		float scaleY = (float) (mViewHeight-bottomHight) / 2;//中心点
		float scaleX = (float) (mViewWidth / 2.0);
		// The selected item follows the drag; neighbours add the same offset in drawOtherText.
		scaleX += offset;
		if (mListSize > 0)
		{
			// draw select item
			mPaint.setTextSize(selectedSize);
			mPaint.setColor(selectedColor);
			fmi = mPaint.getFontMetricsInt();
			// Shifting by half of top plus bottom centres the glyphs vertically on scaleY rather
			// than sitting them on it.
			baseline = (float) (scaleY - (fmi.bottom / 2.0 + fmi.top / 2.0));
			canvas.drawText(mDataList.get(selectedIndex).getData(), scaleX, baseline, mPaint);
			HealthDayLog.i("myview", "mTextWidth="+mPaint.measureText(mDataList.get(selectedIndex).getData())+", labelWidth="+labelWidth);
			
			//draw left item
			for (int i = 1; (selectedIndex - i) >= 0; i++)
			{
				// Only the nearest neighbour on each side gets the first unselected style; every
				// item farther out uses the second.
				if (1 == i)
				{
					mPaint.setTextSize(unSelectedSizeFisrt);
					mPaint.setColor(unSelectedColorFirst);
				}
				else
				{
					mPaint.setTextSize(unSelectedSizeNext);
					mPaint.setColor(unSelectedColorNext);
				}
				fmi = mPaint.getFontMetricsInt();
				baseline = (float) (scaleY - (fmi.bottom / 2.0 + fmi.top / 2.0));
				// The baseline field is recomputed before each call because drawOtherText reads it
				// for the current text size.
				drawOtherText(canvas,  i, -1);
			}
			//draw right item
			for (int i = 1; (selectedIndex + i) < mDataList.size(); i++)
			{
				if (1 == i)
				{
					mPaint.setTextSize(unSelectedSizeFisrt);
					mPaint.setColor(unSelectedColorFirst);
				}
				else
				{
					mPaint.setTextSize(unSelectedSizeNext);
					mPaint.setColor(unSelectedColorNext);
				}
				fmi = mPaint.getFontMetricsInt();
				baseline = (float) (scaleY - (fmi.bottom / 2.0 + fmi.top / 2.0));
				drawOtherText(canvas, i, 1);
			}
			
			//draw tip
			if(isShowTip){
				// Caption uses whatever size and colour the last item drawn left in the paint,
				// centred vertically in the bottom strip.
				float tiphight=(float) (mViewHeight-bottomHight/2-(fmi.bottom / 2.0 + fmi.top / 2.0));
				canvas.drawText(mDataList.get(selectedIndex).getTip(), mViewWidth/2f, tiphight, mPaint);
				float tncount = mPaint.measureText(mDataList.get(selectedIndex).getTip());
				//draw line_left
				float startX=0f;
				float stratY=mViewHeight-bottomHight/2;
				// The two lines run from each edge to the caption, leaving a gap exactly the
				// caption's measured width.
				float stopX=(mViewWidth-tncount)/2f;
				float stopY=mViewHeight-bottomHight/2;
				canvas.drawLine(startX, stratY, stopX, stopY, mPaint);
				//draw line_right
				float startX2=(mViewWidth+tncount)/2f;
				float stratY2=mViewHeight-bottomHight/2;
				float stopX2=mViewWidth;
				float stopY2=mViewHeight-bottomHight/2;
				canvas.drawLine(startX2, stratY2, stopX2, stopY2, mPaint);
			}
		}

	}

	private void drawOtherText(Canvas canvas, int position, int type)
	{
		// type is -1 for the left side and 1 for the right; with labelWidth 120, position 2 on the
		// left lands 240 px left of centre.
		float textX = (float) ((mViewWidth / 2.0) + labelWidth * type * position);
		HealthDayLog.i("myview", "drawOtherText mTextWidth="+mPaint.measureText(mDataList.get(selectedIndex + type * position).getData())+", labelWidth="+labelWidth);
		
		canvas.drawText(mDataList.get(selectedIndex + type * position).getData(), textX + offset, baseline, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// With no data every event is consumed and nothing moves.
		if (mListSize <= 0)
			return true;
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			// A new touch cancels any running fling or tap animation, so the row freezes at the
			// current position and the drag restarts from offset 0.
			mHandler.removeMessages(MSG_UPDATE_BY_SPEED);
			mHandler.removeMessages(MSG_UPDATE_BY_DISTAN);
			offset = 0;
			moveSpanOut = false;
			mTouchDownX = event.getX();
			mTouchDownY = event.getY();
			Log.i("tom", "=offset="+offset+"=mTouchDownX=="+mTouchDownX);
			if (vTracker == null)
			{// tracks the fling speed
				vTracker = VelocityTracker.obtain();
			}
			else
			{
				vTracker.clear();
			}
			// The tracker is reused across gestures and released on up or cancel.
			vTracker.addMovement(event);
			break;
		case MotionEvent.ACTION_MOVE:
			// Offset tracks total movement since the down event, not per-move deltas.
			offset = event.getX() - mTouchDownX;
			float mMoveY = event.getY() - mTouchDownY;
			if (Math.abs(offset) > MOVE_SPAN || Math.abs(mMoveY) > MOVE_SPAN)
			{// moved far enough to count as a drag
				moveSpanOut = true;
			}
			vTracker.addMovement(event);
			// Units of 1 give velocity in px per ms, the scale the fling message expects.
			vTracker.computeCurrentVelocity(1);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			Log.i("tom", "=vTracker.getXVelocity()="+vTracker.getXVelocity());
			if (!moveSpanOut)
			{// tap: scroll the tapped point to the center
				// Moves the tapped x to the centre: tapping 150 px right of centre gives -150,
				// which slides the row left.
				float distan = mViewWidth/2f - event.getX();
				// Skips the scroll when the tap points past the last item on the right or the
				// first item on the left.
				if ((distan<0&&selectedIndex == (mListSize - 1))||(distan>0&&selectedIndex == 0))
				{
					distan = 0;
				}
				Log.i("tom","==moveSpanOut=="+moveSpanOut);
				Message message = mHandler.obtainMessage(MSG_UPDATE_BY_DISTAN);
				Bundle bundle = new Bundle();
				bundle.putFloat("distan", distan);
				message.setData(bundle);
				mHandler.sendMessage(message);
			}
			else
			{// inertia
				// The fling starts from the full drag distance so the coasting continues from
				// where the finger lifted.
				offset = event.getX() - mTouchDownX;
				float xSpeed = vTracker.getXVelocity();
				Message message = mHandler.obtainMessage(MSG_UPDATE_BY_SPEED);
				Bundle bundle = new Bundle();
				bundle.putFloat("xSpeed", xSpeed);
				message.setData(bundle);
				mHandler.sendMessage(message);
			}
			// Released after both branches because the messages carry the speed, not the tracker.
			vTracker.recycle();
			vTracker = null;

			break;
		case MotionEvent.ACTION_CANCEL:
			offset = 0;
			if (vTracker != null)
			{
				vTracker.recycle();
				vTracker = null;
			}
			invalidate();
			break;
		}
		return true;
	}

	public void calResult()
	{
		// Example with labelWidth 120 and offset 200: off is 1, the remainder 80 exceeds 60, so
		// off2 becomes 2 and a right drag moves two items back. Negative offsets go forward; the
		// result is clamped to the list bounds.
		int off = (int) (offset / labelWidth);
		int off2 = Math.abs(off);
		// Uses integer half-width, so a remainder of exactly half rounds down.
		if (Math.abs(offset % labelWidth) > labelWidth / 2)
		{// past half a unit, round up
			off2 += 1;
			if (offset > 0)
			{
				// 右滑
				selectedIndex -= off2;
				selectedIndex = selectedIndex <= 0 ? 0 : selectedIndex;
			}
			else
			{
				selectedIndex += off2;
				selectedIndex = selectedIndex >= (mDataList.size() - 1) ? (mDataList.size() - 1) : selectedIndex;
			}
		}
		else
		{
			if (offset > 0)
			{
				// 右滑
				selectedIndex -= off2;
				selectedIndex = selectedIndex <= 0 ? 0 : selectedIndex;
			}
			else
			{
				selectedIndex += off2;
				selectedIndex = selectedIndex >= (mDataList.size() - 1) ? (mDataList.size() - 1) : selectedIndex;
			}
		}

		// Reset before notifying so the listener sees the settled index with the row drawn
		// centred.
		offset = 0;
		performSelect();
	}

	public void setData(List<CenterPicker> datas)
	{
		mDataList = datas;
		mListSize = datas.size();
		// This overload starts at the last item and keeps the current labelWidth.
		selectedIndex = datas.size() - 1;
		invalidate();
	}

	public void setData(List<CenterPicker> datas, int selectindex)
	{
		mDataList = datas;
		mListSize = datas.size();
		selectedIndex = selectindex;
		float maxWidth = 0;
		mPaint.setTextSize(selectedSize);
		mPaint.setColor(selectedColor);
		for (int i = 0; i < mDataList.size(); i++)
		{
			float measureText = mPaint.measureText(mDataList.get(i).getData());
			if(maxWidth<measureText){
				maxWidth=measureText;
			}
		}
		// Spacing becomes 1.5 times the widest label at the selected size; a widest label of 80 px
		// gives 120 px between centres.
		labelWidth=(int)(maxWidth*1.5);
		invalidate();
	}

	public void setOnSelectListener(onSelectListener listener)
	{
		mSelectListener = listener;
	}

	private void performSelect()
	{
		if (mSelectListener != null)
		{
			// Called only from calResult, so it fires once a tap or fling has settled, not during
			// a drag.
			mSelectListener.onSelect(mDataList.get(selectedIndex));
		}
	}

	public interface onSelectListener
	{
		void onSelect(CenterPicker selected);
	}

	// 以下是割线
	// 获取选中文字的颜色
	public int getSelectedColor()
	{
		return selectedColor;
	}

	// 设置选中文本的颜色
	public void setSelectedColor(int textColor1)
	{
		this.selectedColor = textColor1;
	}

	// 获取背景色
	public int getBackgroundColor()
	{
		return backgroundColor;
	}

	// 设置背景颜色
	@Override
	public void setBackgroundColor(int backgroundColor)
	{
		super.setBackgroundColor(backgroundColor);
		this.backgroundColor = backgroundColor;
	}

	// 获取选中条目的位置
	public int getSelectedIndex()
	{
		return selectedIndex;
	}

	// 设置选中条目的位置
	public void setSelectedIndex(int selectedIndex)
	{
		this.selectedIndex = selectedIndex;
		invalidate();
	}

	public int getLabelWidth()
	{
		return labelWidth;
	}

	public void setLabelWidth(int labelWidth)
	{
		this.labelWidth = labelWidth;
	}
}
