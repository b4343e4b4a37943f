/*
 * Lets the user pick a country code from a list read from the CountryCode.txt asset and returns
 * the choice to the caller. onCreate sets up a custom action bar with a back button, loads the
 * list once and binds it to a TaskAdapter. Tapping a row puts the code under "LOCATE_C" and a name
 * under "LOCATE_P" in the result intent, then finishes. Names are shown and returned in Chinese
 * when the default language contains "zh", and in English otherwise.
 */
package com.teldatix.guardiancloud.activity;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Extends the framework ListActivity rather than BaseActivity, so none of BaseActivity's hooks,
 * receivers or helpers apply here.
 */
public class CodeListActivity extends ListActivity implements
		AdapterView.OnItemClickListener {

	TaskAdapter mTaskAdapter;
	private LayoutInflater mFactory;
	List<CountryCode> mUseCountryCodeList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The framework action bar from getActionBar, so the theme must provide one.
		ActionBar mActionBar = this.getActionBar();
		LayoutInflater mInfalter = this.getLayoutInflater();
		View layout = mInfalter.inflate(R.layout.custom_actionbar_layout, null);
		TextView mTitle = (TextView) layout
				.findViewById(R.id.custom_actionbar_title);
		ImageView mBack = (ImageView) layout
				.findViewById(R.id.custom_actionbar_back);
		// Finishing through the back icon sets no result, so the caller receives RESULT_CANCELED.
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CodeListActivity.this.finish();
			}
		});
		mActionBar.setCustomView(layout);// 结合下面的参数
		// 定义actionbar显示的位置
		mActionBar.setCustomView(layout, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowHomeEnabled(false);

		mFactory = LayoutInflater.from(CodeListActivity.this);

		// The list is read once here, and the adapter keeps this same list.
		mUseCountryCodeList = getCountryCodeListFormFile();

		mTaskAdapter = new TaskAdapter(mUseCountryCodeList);
		setListAdapter(mTaskAdapter);
		getListView().setOnItemClickListener(this);// 其实就是设置setOnItemClickListener事件监听函数
		getListView().setDividerHeight(5);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	class TaskAdapter extends BaseAdapter {

		List<CountryCode> countryCodeList;
		/**
		 * The language is read once, when the adapter is built, so rows keep that language until
		 * the activity is recreated.
		 */
		String locale = null;

		public TaskAdapter(List<CountryCode> countryCodeList) {
			this.countryCodeList = countryCodeList;
			locale = Locale.getDefault().getLanguage();
		}

		@Override
		public int getCount() {
			return countryCodeList.size();
		}

		@Override
		public Object getItem(int position) {
			return countryCodeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CountryCode countryCode = countryCodeList.get(position);
			// Rows are plain TextViews created on demand; recycled views are reused and restyled
			// on every call.
			if (convertView == null) {
				TextView view = new TextView(CodeListActivity.this);
				convertView = view;
				view.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// Any language code containing "zh" picks the Chinese name, e.g. "zh"; "en" or a null
			// locale falls to the English name.
			if (locale != null && locale.contains("zh")) {
				convertView.setPadding(20, 15, 5, 15);
				TextView tv = (TextView) convertView;
				tv.setText(countryCode.zhName);
				tv.setTextColor(Color.BLACK);
				tv.setBackgroundColor(Color.WHITE);
				tv.setTextSize(22);
			} else {
				convertView.setPadding(20, 15, 5, 15);
				TextView tv = (TextView) convertView;
				tv.setText(countryCode.enName);
				tv.setTextColor(Color.BLACK);
				tv.setBackgroundColor(Color.WHITE);
				tv.setTextSize(22);
			}

			return convertView;
		}
	}

	// 选择后
	@Override
	public void onItemClick(AdapterView parent, View v, int pos, long id) {
		// The item comes from the adapter, so pos indexes the same list that was shown.
		CountryCode selectCountry = (CountryCode) getListAdapter().getItem(pos);
		Intent intent = new Intent();
		intent.putExtra("LOCATE_C", selectCountry.code);
		// The language is read again here, so the returned name follows the current default
		// language.
		String locale = Locale.getDefault().getLanguage();
		if (locale != null && locale.contains("zh")) {
			intent.putExtra("LOCATE_P", selectCountry.zhName);
		} else {
			intent.putExtra("LOCATE_P", selectCountry.enName);
		}
		setResult(RESULT_OK, intent);
		this.finish();

	}

	// 读取文件
	public List<CountryCode> getCountryCodeListFormFile() {

		HealthDayLog.i("code", "getCountryCodeListFormFile()");

		List<CountryCode> countryCodeList = new ArrayList<CountryCode>();
		try {
			// Each data line holds three tab-separated fields: a line "X\tY\tZ" yields code X,
			// zhName Y and enName Z.
			InputStream in = getAssets().open("CountryCode.txt");
			InputStreamReader inputReader = new InputStreamReader(in);

			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			while ((line = bufReader.readLine()) != null) {
				// Trimming before the '#' check also skips indented comment lines, and it removes
				// tabs at either end before the split.
				String code = line.trim();//去除前缀、后缀的空格
				if (code.startsWith("#")) {
					continue;     //跳过注释
				}
				String[] codes = code.split("\t");
				// Lines without exactly three fields are dropped silently; a blank line splits
				// into one empty field and is dropped too.
				if (codes.length == 3) {
					CountryCode cc = new CountryCode();
					cc.code = codes[0].trim();
					cc.zhName = codes[1].trim();
					cc.enName = codes[2].trim();
					countryCodeList.add(cc);
				}
			}
			bufReader.close();
			inputReader.close();
			in.close();
		} catch (Exception e) {
			Log.e("test", e.toString());
			HealthDayLog.e("code", e.toString());
		}
		return countryCodeList;

	}

	static class CountryCode {
		public String code;
		public String zhName;
		public String enName;

		@Override
		public String toString() {
			// Joins the fields with tabs in the same order as a line of the asset file.
			return code + "\t" + zhName + "\t" + enName;
		}
	}

}
