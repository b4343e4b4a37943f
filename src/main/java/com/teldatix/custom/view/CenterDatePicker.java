/*
 * Holds one selectable date for CenterDatePickerView: the constructor zeroes the time of day and
 * builds the main label (data) and the smaller tip text for the chosen day, month or year
 * granularity.
 */
package com.teldatix.custom.view;

import java.util.Calendar;
import java.util.Date;

public class CenterDatePicker extends CenterPicker {
	public Date mDate;

	private State mState = State.DAY;

	public enum State {
		DAY, MONTH, YEAR;
	}

	public CenterDatePicker(Date date, State state) {
		super();
		mState = state;
		this.mDate = date;

		Calendar _cal = Calendar.getInstance();
		_cal.setTime(mDate);
		_cal.set(Calendar.HOUR_OF_DAY, 0);
		_cal.set(Calendar.MINUTE, 0);
		_cal.set(Calendar.SECOND, 0);
		_cal.set(Calendar.MILLISECOND, 0);
		mDate = _cal.getTime();

		// Calendar.MONTH counts from zero, so month labels add one; YEAR state leaves the tip
		// empty.
		if (mState == State.DAY) {

			this.data = ((_cal.get(Calendar.DAY_OF_MONTH)) + "日");
			this.tip = (_cal.get(Calendar.YEAR)) + "年"
					+ (_cal.get(Calendar.MONTH) + 1) + "月";

		} else if (mState == State.MONTH) {
			this.data = (_cal.get(Calendar.MONTH) + 1) + "月";
			this.tip = (_cal.get(Calendar.YEAR)) + "年";
		} else if (mState == State.YEAR) {
			this.data = (_cal.get(Calendar.YEAR)) + "年";
			this.tip = "";
		}

	}

	public State getState() {
		return mState;
	}

	/**
	 * Changes only the state; data and tip keep the text built in the constructor.
	 */
	public void setState(State mState) {
		this.mState = mState;
	}

	@Override
	public String getData() {
		return this.data;
	}

	@Override
	public void setData(String data) {
		this.data = data;
	}

	@Override
	public String getTip() {
		return this.tip;
	}

	@Override
	public void setTip(String tip) {
		this.tip = tip;
	}

}
