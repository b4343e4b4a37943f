package com.teldatix.custom.view;

/**
 * One item of a CenterPickerView: the text drawn in the picker (data) and the tip under it.
 * HealthDataActivity uses the tip as the item's key ("0".."7"); CenterDatePicker fills both
 * from its date.
 */
public class CenterPicker {
	protected String data;
	protected String tip;

	public CenterPicker() {
	}

	public CenterPicker(String data, String tip) {
		this.data = data;
		this.tip = tip;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}
}
