/*
 * Horizontal one-row picker that draws CenterDatePicker labels labelWidth apart, with the selected
 * one centred in selectedColor and an optional tip line beneath it. Touch handling turns a gesture
 * into an offset that shifts every label: a short tap animates toward the tapped side, and a drag
 * flings on release with decaying speed, both stepped by mHandler every 10 ms. When the motion
 * settles, calResult rounds offset to whole label steps, moves selectedIndex within the list
 * bounds, resets offset and notifies the listener. Drawing waits until onMeasure has stored the
 * view size.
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

import com.teldatix.guardiancloud.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CenterDatePickerView extends View {
	/**
	 * Pixel distance on either axis past which a gesture counts as a drag rather than a tap.
	 */
	private static final int MOVE_SPAN = 5;
	private List<CenterDatePicker> mDataList;
	private onSelectListener mSelectListener;
	private Paint mPaint;
	private int mViewHeight;
	private int mViewWidth;
	/**
	 * Cached by setData; a count of zero makes touches get ignored and stops labels from being
	 * drawn.
	 */
	private int mListSize = 0;

	private int selectedColor = 0xff18c0bc;
	private int unSelectedColor = 0xffc2c2c2;
	private int backgroundColor = 0xffffffff;
	private int labelWidth = 55;
	private float labelSize = 16;
	private float tipLabelSize = 14;
	private int selectedIndex = 0;
	/**
	 * Horizontal shift in pixels applied to every label while dragging or animating; a positive
	 * value moves content right, toward lower indices.
	 */
	private float offset = 0;
	private boolean isInit = false;
	private VelocityTracker vTracker = null;
	private float mTouchDownX;
	private float mTouchDownY;
	private boolean moveSpanOut = false;
	/**
	 * Height of the bottom strip holding the tip; drawData sets it to zero for good once isShowTip
	 * is false.
	 */
	private int bottomHight = 20;
	private boolean isShowTip = true;
	private static final int MSG_UPDATE_BY_SPEED = 1;
	private static final int MSG_UPDATE_BY_DISTAN = 2;
	private float baseline;

	public CenterDatePickerView(Context context) {
		super(context);
		// Both constructors pass the default sizes through Util.sp2px and Util.dip2px before init,
		// and the fields keep the results.
		labelSize = Util.sp2px(context, labelSize);
		tipLabelSize = Util.sp2px(context, tipLabelSize);
		labelWidth = Util.dip2px(context, labelWidth);
		bottomHight = Util.dip2px(context, bottomHight);
		this.init();

	}

	public CenterDatePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		labelSize = Util.sp2px(context, labelSize);
		tipLabelSize = Util.sp2px(context, tipLabelSize);
		labelWidth = Util.dip2px(context, labelWidth);
		bottomHight = Util.dip2px(context, bottomHight);
		this.init();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mViewHeight = getMeasuredHeight();
		mViewWidth = getMeasuredWidth();
		// Labels are not drawn until this runs, since their positions depend on mViewWidth and
		// mViewHeight.
		isInit = true;
		invalidate();
	}

	private void init() {
		mDataList = new ArrayList<CenterDatePicker>();
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(backgroundColor);
		if (isInit) {
			drawData(canvas);
		}
	}

	private void drawData(Canvas canvas) {
		if (!isShowTip) {
			bottomHight = 0;
		}
		// Vertical centre of the area above the tip strip.
		float centerY = (float) ((mViewHeight - bottomHight) / 2.0); // 中心Y坐标
		float centerX = (float) (mViewWidth / 2.0 + offset); // 中心X坐标

		mPaint.setTextSize(labelSize);

		fmiA = mPaint.getFontMetricsInt();
		// Shifts the baseline so the text's vertical middle sits on centerY; fmiA.top is negative.
		baseline = (float) (centerY - (fmiA.bottom / 2.0 + fmiA.top / 2.0));

		if (mListSize > 0) {
			mPaint.setColor(selectedColor);
			canvas.drawText(mDataList.get(selectedIndex).getData(), centerX, baseline, mPaint);
			// Draws every other label on both sides, including those past the view edges; the item
			// at distance i lands i * labelWidth from the centre.
			for (int i = 1; (selectedIndex - i) >= 0; i++) {
				drawOtherText(canvas, i, -1);
			}
			for (int i = 1; (selectedIndex + i) < mDataList.size(); i++) {
				drawOtherText(canvas, i, 1);
			}
			if (isShowTip) {
				// The tip text sits in the middle of the bottom strip, with a line on each side
				// that stops at the text's measured width.
				float tipBaseY = mViewHeight - bottomHight / 2;
				mPaint.setTextSize(tipLabelSize);
				fmiB = mPaint.getFontMetricsInt();
				float tipBaseline = (float) (tipBaseY - (fmiB.bottom / 2.0 + fmiB.top / 2.0));
				canvas.drawText(mDataList.get(selectedIndex).getTip(), mViewWidth / 2.0f, tipBaseline,
						mPaint);
				float _tipText_width = mPaint.measureText(mDataList.get(selectedIndex).getTip());
				canvas.drawLine(0, mViewHeight - bottomHight / 2, (mViewWidth - _tipText_width) / 2.0f,
						mViewHeight - bottomHight / 2, mPaint);
				canvas.drawLine((mViewWidth + _tipText_width) / 2.0f, mViewHeight - bottomHight / 2,
						mViewWidth, mViewHeight - bottomHight / 2, mPaint);
			}
		}
	}

	Paint.FontMetricsInt fmiA, fmiB;

	private void drawOtherText(Canvas canvas, int position, int type) {
		mPaint.setColor(unSelectedColor);
		// type is -1 for labels left of the selection and 1 for labels to its right.
		float x0 = (float) (mViewWidth / 2.0 + labelWidth * type * position);
		canvas.drawText(mDataList.get(selectedIndex + type * position).getData(), x0 + offset, baseline, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Still consumes the event so nothing else handles it, but does nothing with an empty
		// list.
		if (mListSize <= 0) {
			return true;
		}

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops any running animation and starts again from zero offset.
			mHandler.removeMessages(MSG_UPDATE_BY_SPEED);
			mHandler.removeMessages(MSG_UPDATE_BY_DISTAN);
			offset = 0;
			moveSpanOut = false;
			this.mTouchDownX = event.getX();
			this.mTouchDownY = event.getY();
			Log.i("tom", "=offset=" + offset + "=mTouchDownX==" + mTouchDownX);

			// 如果vTracker为null，则new
			if (vTracker == null) {
				vTracker = VelocityTracker.obtain();
			}
			// vTracker不为null，则clear一下
			else {
				vTracker.clear();
			}
			// vTracker来追踪用户的滑动
			vTracker.addMovement(event);
			break;

		case MotionEvent.ACTION_MOVE:
			offset = event.getX() - this.mTouchDownX;
			float _move_span_y = event.getY() - mTouchDownY;
			// Once either axis passes MOVE_SPAN, the gesture stays a drag until the next
			// ACTION_DOWN.
			if (Math.abs(offset) > MOVE_SPAN || Math.abs(_move_span_y) > MOVE_SPAN) {
				moveSpanOut = true;
			}

			vTracker.addMovement(event);
			// The unit of 1 ms makes getXVelocity report pixels per millisecond.
			vTracker.computeCurrentVelocity(1);
			invalidate();
			break;

		case MotionEvent.ACTION_UP:
			Log.i("tom", "=vTracker.getXVelocity()=" + vTracker.getXVelocity());

			if (!moveSpanOut) {
				// A tap gives the distance from the tap to the centre, negated, so tapping right
				// of centre moves content left toward higher indices. E.g. width 400 and a tap at
				// x 300 give -100; with labelWidth 110, calResult sees a remainder of 100 > 55 and
				// advances one item.
				float _distan = mViewWidth / 2.0f - event.getX();
				// 已在两端时不再向外移动
				if ((_distan < 0 && this.selectedIndex == (mListSize - 1))
						|| (_distan > 0 && this.selectedIndex == 0)) {
					// A zero distance still goes through the handler, which settles at once and
					// notifies the listener again for the current item.
					_distan = 0;
				}
				Log.i("tom", "==moveSpanOut==" + moveSpanOut);
				Message message = mHandler.obtainMessage(MSG_UPDATE_BY_DISTAN);
				Bundle data = new Bundle();
				data.putFloat("distan", _distan);
				message.setData(data);
				mHandler.sendMessage(message);
			} else {
				// For a drag, the fling starts from the finger's last position with the release
				// velocity.
				offset = event.getX() - mTouchDownX;
				float _xSpeed = vTracker.getXVelocity();
				Message message = mHandler.obtainMessage(MSG_UPDATE_BY_SPEED);
				Bundle data = new Bundle();
				data.putFloat("xSpeed", _xSpeed);
				message.setData(data);
				mHandler.sendMessage(message);
			}

			// Recycled on every release; ACTION_DOWN obtains a new one next time.
			vTracker.recycle();
			vTracker = null;

			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture snaps back without changing the selection.
			offset = 0;
			if (vTracker != null) {
				vTracker.recycle();
				vTracker = null;
			}
			invalidate();
			break;
		}
		return true;
	}

	/**
	 * Created on the thread that builds the view, so animation steps run there and can change view
	 * state and call invalidate.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_BY_SPEED: {
				float _sliding_xSpeed = msg.getData().getFloat("xSpeed");
				// Stops once speed drops under 0.5 px/ms; each 10 ms step adds 10 * speed and
				// keeps 95% of the speed. E.g. 2 px/ms gives 28 steps and about 305 px of extra
				// offset.
				if (Math.abs(_sliding_xSpeed) < 0.5) {
					calResult();
				} else {
					Log.i("tom", "handleMessage=offset=" + offset);
					offset += 10.0f * _sliding_xSpeed;
					Message message = mHandler.obtainMessage(MSG_UPDATE_BY_SPEED);
					Bundle data = new Bundle();
					data.putFloat("xSpeed", _sliding_xSpeed * 0.95f);
					message.setData(data);
					mHandler.sendMessageDelayed(message, 10);
				}
				invalidate();
			}
				break;
			case MSG_UPDATE_BY_DISTAN: {
				float _sliding_distan = msg.getData().getFloat("distan");
				// Adds a tenth of the target distance every 10 ms and snaps to the exact target
				// once reached, so a tap settles in about ten steps.
				if (Math.abs(offset) >= Math.abs(_sliding_distan)) {
					offset = _sliding_distan;
					calResult();
				} else {
					Log.i("tom", "handleMessage=offset=" + offset);
					offset += 0.1f * _sliding_distan;
					Message message = mHandler.obtainMessage(MSG_UPDATE_BY_DISTAN);
					Bundle data = new Bundle();
					data.putFloat("distan", _sliding_distan);
					message.setData(data);
					mHandler.sendMessageDelayed(message, 10);
				}
				invalidate();
			}
				break;
			}
		}
	};

	public void calResult() {

		// Truncated count of whole label widths in offset; the remainder decides the rounding.
		int distan = (int) (offset / labelWidth);
		int offSetIndex = Math.abs(distan);
		// Rounds to the nearest label, so more than half a width left over adds one step. E.g.
		// labelWidth 110 and offset 180 give one whole step and a remainder of 70 > 55, so two
		// steps toward lower indices; an offset of -50 leaves the selection unchanged.
		if (Math.abs(offset % labelWidth) > (labelWidth / 2)) {

			offSetIndex = offSetIndex + 1;
			if (offset > 0) {
				// A positive offset means content moved right, so earlier items come to the
				// centre; the index is clamped to the list bounds in both directions.
				selectedIndex -= offSetIndex;
				if (selectedIndex <= 0) {
					selectedIndex = 0;
				}
			} else {
				selectedIndex += offSetIndex;
				if (selectedIndex >= (mDataList.size() - 1)) {
					selectedIndex = (mDataList.size() - 1);
				}
			}
		} else {
			if (offset > 0) {
				selectedIndex -= offSetIndex;
				if (selectedIndex <= 0) {
					selectedIndex = 0;
				}
			} else {
				selectedIndex += offSetIndex;
				if (selectedIndex >= (mDataList.size() - 1)) {
					selectedIndex = (mDataList.size() - 1);
				}
			}
		}
		// Reset so the new selection is drawn centred.
		offset = 0.0f;
		performSelect();
	}

	/**
	 * Keeps the list object itself, selects its last item and notifies the listener; with a
	 * listener set, the list must be non-empty because performSelect reads that index.
	 */
	public void setData(List<CenterDatePicker> datas) {
		this.mDataList = datas;
		this.mListSize = datas.size();
		this.selectedIndex = datas.size() - 1;
		invalidate();
		performSelect();
	}

	/**
	 * type 2 matches by year, 1 by year and month, and any other value by full date; the first
	 * match wins, no match keeps the old index, and the listener is not notified.
	 */
	public void setSelectDate(long mSelectDateTime, int type) {
		if (mDataList != null) {
			Calendar _cal_select = Calendar.getInstance();
			_cal_select.setTimeInMillis(mSelectDateTime);

			Calendar _cal_next = Calendar.getInstance();
			for (int i = 0; i < mDataList.size(); i++) {
				_cal_next.setTime(mDataList.get(i).mDate);
				if (type == 2) {
					if (_cal_select.get(Calendar.YEAR) == _cal_next.get(Calendar.YEAR)) {
						selectedIndex = i;
						break;
					}
				} else if (type == 1) {
					if ((_cal_select.get(Calendar.YEAR) == _cal_next.get(Calendar.YEAR))
							&& _cal_select.get(Calendar.MONTH) == _cal_next.get(Calendar.MONTH)) {
						selectedIndex = i;
						break;
					}
				} else {
					if ((_cal_select.get(Calendar.YEAR) == _cal_next.get(Calendar.YEAR))
							&& _cal_select.get(Calendar.MONTH) == _cal_next.get(Calendar.MONTH)
							&& _cal_select.get(Calendar.DAY_OF_MONTH) == _cal_next.get(Calendar.DAY_OF_MONTH)) {
						selectedIndex = i;
						break;
					}
				}
			}
		}
		invalidate();
	}

	public void setOnSelectListener(onSelectListener listener) {
		this.mSelectListener = listener;
	}

	private void performSelect() {
		if (mSelectListener != null) {
			// Reports the item at selectedIndex, which must lie inside mDataList.
			mSelectListener.onSelect(mDataList.get(selectedIndex));
		}
	}

	public interface onSelectListener {
		void onSelect(CenterDatePicker text);
	}

	public int getSelectedColor() {
		return selectedColor;
	}

	public void setSelectedColor(int selectedColor) {
		this.selectedColor = selectedColor;
	}

	public int getUnSelectedColor() {
		return unSelectedColor;
	}

	public void setUnSelectedColor(int unSelectedColor) {
		this.unSelectedColor = unSelectedColor;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	@Override
	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		// Stored as given, with no range check or redraw; the next draw reads it.
		this.selectedIndex = selectedIndex;
	}

	public int getLabelWidth() {
		return labelWidth;
	}

	public void setLabelWidth(int labelWidth) {
		this.labelWidth = labelWidth;
	}

	public float getLabelSize() {
		return labelSize;
	}

	public void setLabelSize(float labelSize) {
		this.labelSize = labelSize;
	}

}
