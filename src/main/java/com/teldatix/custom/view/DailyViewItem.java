/*
 * Builds one row of a daily summary from a shared inflated layout with an icon, a value, an info
 * line and a description. The report constructor picks the icon and the DailyReport getters by the
 * numeric type code. Its click handler maps the same code to an INDEX_TYPE for HealthDataActivity,
 * or opens the map screen for type 5. The second constructor fills the row from consumption
 * figures and opens a fund-details screen when a count is present.
 */
package com.teldatix.custom.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldatix.guardiancloud.HealthDataActivity;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.activity.WatchWalletFundDetailsActivity;
import com.teldatix.guardiancloud.bean.DailyReport;
import com.teldatix.guardiancloud.location.BaiduMapActivity;

public class DailyViewItem extends RelativeLayout{
	private ImageView typeImageView;
	private TextView noteTextView;
	private TextView infoTextView;
	private TextView contentTextView;
	private Context mContext;
	private DailyReport dailyReport;
	/**
	 * Kept so onItemClick can repeat the constructor's choice of screen and index.
	 */
	private int type;
	public DailyViewItem(Context context,DailyReport dailyReport,int type) {
		super(context, null);
		mContext = context;
		this.dailyReport = dailyReport;
		this.type = type;
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.daily_view_item_layout, this);
		typeImageView = (ImageView) findViewById(R.id.imageview_type);
		noteTextView = (TextView) findViewById(R.id.textview_left);
		infoTextView = (TextView) findViewById(R.id.textview_right);
		contentTextView = (TextView) findViewById(R.id.textview_content);
		// Any type outside 1 to 7 leaves the inflated views as the layout defines them.
		if (4 == type) {
			typeImageView.setImageResource(R.drawable.icon_main_heart2);
			noteTextView.setText(String.valueOf(dailyReport.getHraverage()));
			infoTextView.setText(dailyReport.getHrinfo());
			contentTextView.setText(dailyReport.getHrcontet());
		}else if (1 == type) {
			typeImageView.setImageResource(R.drawable.icon_main_temperature);
			noteTextView.setText(String.valueOf(dailyReport.getTemperture()));
			infoTextView.setText(dailyReport.getTemperinfo());
			contentTextView.setText(dailyReport.getTeContent());
		}else if (7 == type) {
			typeImageView.setImageResource(R.drawable.icon_main_pedo);
			noteTextView.setText(String.valueOf(dailyReport.getStepcount()));
			infoTextView.setText(dailyReport.getScinfo());
			contentTextView.setText(dailyReport.getSccontet());
		}else if (2 == type) {
			typeImageView.setImageResource(R.drawable.icon_main_bloodp);
			// Shows the two pressure readings joined as dbp/sbp, for example 80/120.
			noteTextView.setText(dailyReport.getDbp()+"/"+dailyReport.getSbp());
			infoTextView.setText(dailyReport.getBloodinfo());
			contentTextView.setText(dailyReport.getBloodcontet());
		}else if (3 == type) {
			typeImageView.setImageResource(R.drawable.icon_main_bloodg);
			// Rounded to two decimals in the default locale, so 5.6 shows as 5.60.
			noteTextView.setText(String.format("%.2f", dailyReport.getBloodsugar()));
			infoTextView.setText(dailyReport.getBsinfo());
			contentTextView.setText(dailyReport.getBscontet());
		}else if (6 == type) {
			typeImageView.setImageResource(R.drawable.icon_main_sleep);
			noteTextView.setText(dailyReport.getSleep());
			infoTextView.setText(dailyReport.getSleepinfo());
			contentTextView.setText(dailyReport.getSleepcontet());
		}else if (5 == type) {
			typeImageView.setImageResource(R.drawable.icon_main_location);
			noteTextView.setText(dailyReport.getLocation());
			infoTextView.setText(dailyReport.getLocationinfo());
			contentTextView.setText(dailyReport.getLocationcontet());
		}
		// The listener is attached for every type; onItemClick decides the target.
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onItemClick();
			}
		});
	}
	
	/**
	 * Money row: empty or null count and total both display as "0".
	 */
	public DailyViewItem(Context context,final int dev_did, String num,String totalMoney,final long query_consumption_time) {
		super(context, null);
		mContext = context;
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.daily_view_item_layout, this);
		typeImageView = (ImageView) findViewById(R.id.imageview_type);
		noteTextView = (TextView) findViewById(R.id.textview_left);
		infoTextView = (TextView) findViewById(R.id.textview_right);
		contentTextView = (TextView) findViewById(R.id.textview_content);
		
		typeImageView.setImageResource(R.drawable.icon_money);
		noteTextView.setText(TextUtils.isEmpty(num)?"0":num);
		
		// The total is inserted into string resources as a format argument, so the same "0"
		// fallback appears in both lines.
		infoTextView.setText(getResources().getString(R.string.day_used_totalmoney, TextUtils.isEmpty(totalMoney)?"0":totalMoney));
		contentTextView.setText(getResources().getString(R.string.day_used_totalmoney_desc, TextUtils.isEmpty(totalMoney)?"0":totalMoney));
		// With no count the row stays unclickable.
		if (!TextUtils.isEmpty(num)) {
			setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("DEV_DID", dev_did);
					intent.putExtra("type", 1);
					intent.putExtra("time", query_consumption_time);
					// NEW_TASK lets startActivity work when mContext is not an Activity; CLEAR_TOP
					// reuses an existing instance lower in the stack.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(mContext, WatchWalletFundDetailsActivity.class);
					mContext.startActivity(intent);
				}
			});
		}
	}
	
	private void onItemClick(){
		Intent intent = new Intent();
		intent.putExtra("DEV_DID", dailyReport.getDid());
		// Mapping from type to INDEX_TYPE: 4 to 0, 7 to 1, 2 to 2, 3 to 3, 6 to 4 and 1 to 5.
		if (4 == type) {
			intent.putExtra("INDEX_TYPE", 0);
			intent.setClass(mContext, HealthDataActivity.class);
		}else if (1 == type) {
			intent.putExtra("INDEX_TYPE", 5);
			intent.setClass(mContext, HealthDataActivity.class);
		}else if (7 == type) {
			intent.putExtra("INDEX_TYPE", 1);
			intent.setClass(mContext, HealthDataActivity.class);
		}else if (2 == type) {
			intent.putExtra("INDEX_TYPE", 2);
			intent.setClass(mContext, HealthDataActivity.class);
		}else if (3 == type) {
			intent.putExtra("INDEX_TYPE", 3);
			intent.setClass(mContext, HealthDataActivity.class);
		}else if (6 == type) {
			intent.putExtra("INDEX_TYPE", 4);
			intent.setClass(mContext, HealthDataActivity.class);
		}else if (5 == type) {
				// The location row sends only the device id, with no INDEX_TYPE extra.
				intent.setClass(mContext, BaiduMapActivity.class);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(intent);
	}
	
	 /**
	  * Inflates nothing, so the child view fields stay unset when the row is created from XML.
	  */
	 public DailyViewItem(Context context, AttributeSet attrs) {
	        super(context, attrs);
	    }
	
	 @Override
	    protected void onAttachedToWindow() {
	        super.onAttachedToWindow();
	    }
	
	 	@Override
	    protected void onDetachedFromWindow() {
	        super.onDetachedFromWindow();
	    }
}
