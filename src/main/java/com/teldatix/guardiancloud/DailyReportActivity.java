/*
 * Shows one daily health report for a watch wearer. onCreate loads the report row either by record
 * id or by device id and date, then loads the member for the report's device, fills the header and
 * adds seven report items. Last, it posts a spending query whose reply may append one more item.
 * The activity finishes early when the identifiers are missing, the report is not found or no
 * member matches. mDid and query_consumption_time are taken from the report before
 * oldMoneyConsumption reads them. Back, by key or by the actionbar button, goes through
 * backToWhere.
 */
package com.teldatix.guardiancloud;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldatix.custom.view.DailyViewItem;
import com.teldatix.guardiancloud.bean.DailyReport;
import com.teldatix.guardiancloud.bean.MemberBean;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.http.BaseResponse;
import com.teldatix.guardiancloud.http.RequestCallback;
import com.loopj.android.http.RequestParams;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyReportActivity extends BaseActivity {
	private static final String TAG = "DailyReportActivity";
	
	DailyReport dailyReport = null;
	MemberBean wearer = null;
	TextView wearerInfo1;
	TextView wearerInfo2;
	ImageView headImage;
	TextView dailyTipDate;
	
	/**
	 * Device id from the intent, then overwritten with the report's own device in onCreate;
	 * oldMoneyConsumption and backToWhere read the overwritten value.
	 */
	int mDid;
	long mId = 0;                          //记录ID
	/**
	 * Date extra from the intent; it stays 0 when the screen is opened by record id, and
	 * backToWhere tests it.
	 */
	long mDateTime = 0;
	/**
	 * Reused for the report query and then the member query; each is closed right after its first
	 * row is read.
	 */
	private Cursor mCursor;
	private LinearLayout dailyLayout;
	/**
	 * The report's day parsed with the pattern yyyy-MM-dd, sent as both bounds of the spending
	 * query.
	 */
	private long query_consumption_time;
	
	@Override    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);   
        TextView titleView;
        
        //actionbar
        View actionbarView = initActionbar(R.layout.custom_actionbar_layout);
        titleView = (TextView) actionbarView.findViewById(R.id.custom_actionbar_title);
        titleView.setText(R.string.daily_push);
        ImageView backButton = (ImageView) actionbarView.findViewById(R.id.custom_actionbar_back);
        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                backToWhere();
            }
        });
        
        setContentView(R.layout.daily_report_layout);
        dailyLayout = (LinearLayout) this.findViewById(R.id.daily_report_layout);
        
        //获取bundle值
        Intent intent = this.getIntent();
        mId = intent.getLongExtra("daily_ID", 0);
        mDid = intent.getIntExtra("DEV_DID", 0);
        mDateTime = intent.getLongExtra("DATETIME", 0);
        
        // A nonzero record id wins; otherwise a positive device id and a nonzero date are both
        // needed, or the screen closes. E.g. daily_ID 0, DEV_DID 3, DATETIME 0 finishes at once.
        if(mId != 0) {
        	//从数据库查询记录
            mCursor = HealthControl.getInstance().getDailyReportById(mId);
        } else {
        	if (mDid > 0 && mDateTime != 0) {
        		//获取日报数据
                mCursor = HealthControl.getInstance().getDailyReport(mDid, mDateTime);
        	} else {	                
            	finish();
                return;
            }
        }
        
        // Only the first row is used; a null or empty cursor leaves dailyReport null, and the
        // check below finishes the activity.
        if (mCursor != null) {
        	if (mCursor.moveToFirst()) {
        		dailyReport = new DailyReport(mCursor);        		
        	}
            mCursor.close();
        }
        
        if (dailyReport == null) {
        	finish();
            return;
        }
        // The watch and the day of the spending query are the report's own, however it was opened.
        mDid = dailyReport.getDid();
        query_consumption_time = Util.getFormatedDate(dailyReport.getDay(), "yyyy-MM-dd");
        
        mCursor = HealthControl.getInstance().getMembersByDid(dailyReport.getDid());
        if (mCursor != null) {
        	if (mCursor.moveToFirst()) {
        		wearer = new MemberBean(mCursor);
        	}
            mCursor.close();
        }   
        
        if (wearer == null) {
        	finish();
            return;
        }
        
        titleView.setText(wearer.getName());
        
        wearerInfo1 = (TextView) this.findViewById(R.id.wearer_info_1);
        wearerInfo2 = (TextView) this.findViewById(R.id.wearer_info_2);
        headImage = (ImageView) this.findViewById(R.id.wearer_head_img);
        dailyTipDate = (TextView) this.findViewById(R.id.daily_tip_date);        
        String date = Util.formatDate(this, dailyReport.getDatetime());
        String tip = getString(R.string.daily_push);
        dailyTipDate.setText(String.format("%1$s\n%2$s", tip, date));
        
        String formatStr = getString(R.string.wearer_info_1);
        // getSex is used as an index into this array, so it must lie within the array's bounds.
        String[] sexStrings = getResources().getStringArray(R.array.wearer_sex_array);
        showMemberHead(wearer, headImage);
        wearerInfo1.setText(String.format(formatStr, 
        		wearer.getName(), sexStrings[wearer.getSex()], wearer.getAge()));
        // %d needs integer height and weight values; any other type throws when formatting.
        wearerInfo2.setText(String.format("%1$d CM  %2$d KG", wearer.getHeight(), wearer.getWeight()));
        // The items appear in the order of the addView calls below, which differs from the order
        // they are built in.
        DailyViewItem stepView = new DailyViewItem(this, dailyReport, 4);
        
        DailyViewItem heartrateView = new DailyViewItem(this, dailyReport, 2);
        DailyViewItem sleepingView = new DailyViewItem(this, dailyReport, 1);
        DailyViewItem bloodoxygenView = new DailyViewItem(this, dailyReport, 6);
        DailyViewItem temperatureView = new DailyViewItem(this, dailyReport, 3);
        DailyViewItem bloodpressureView = new DailyViewItem(this, dailyReport, 5);
        DailyViewItem sportView = new DailyViewItem(this, dailyReport, 7);
        
        dailyLayout.addView(stepView);
        dailyLayout.addView(sportView);
        dailyLayout.addView(bloodpressureView);
        dailyLayout.addView(bloodoxygenView);
        dailyLayout.addView(heartrateView);
        dailyLayout.addView(temperatureView);
        dailyLayout.addView(sleepingView);
        
        // Runs last so that mDid and query_consumption_time already hold the report's values.
        oldMoneyConsumption();
    }
       
    /**
     * Shows a progress dialog, posts device, user and day to the spending endpoint and handles the
     * reply in the callback; each path through onSuccess and onFailed dismisses the dialog.
     */
    public void  oldMoneyConsumption(){
		showProgressDialog();
		HealthDayLog.i(TAG, "myAssetsRequest()");
		RequestParams params = new RequestParams();
		
		params.put("did", mDid);
		params.put("uid", Util.getUID());
		
		// The report's day is sent as both bounds.
		params.put("starttime", query_consumption_time);
		params.put("endtime", query_consumption_time);
		
		HttpUtil.php_post("https://api.example/moneyapi/v1/oldmoneyconsumption.php", params,
				new RequestCallback<BaseResponse<String>>() {
					@Override
					public void onSuccess(BaseResponse<String> baseResponse) {
						dismissDialog();

						if (null != baseResponse) {
							int code = baseResponse.getCode();
							// Only code 100 carries data to parse; any other code shows the
							// server's message.
							if (code == 100) {
								String string = baseResponse.getData();
								try {
									JSONObject jsonObject = new JSONObject(string);
									int status = jsonObject.getInt("status");
									   
									// Status 1 appends one more item, built from the c and money
									// fields, after the seven report items; status 3 shows the
									// message; any other status does nothing.
									switch (status) {
									case 1:
										String countStr = jsonObject.getString("c");
										String money = jsonObject.getString("money");
										
										DailyViewItem luckyView = new DailyViewItem(DailyReportActivity.this, mDid, countStr, money, query_consumption_time);
										dailyLayout.addView(luckyView);
									
										break;
									case 3:
										showToast(baseResponse.getMsg());
										break;
									}
									
								} catch (JSONException e) {
									// Data that is not JSON, or lacks status, c or money, lands
									// here and shows a parsing error.
									e.printStackTrace();
									
									dismissDialog();
									showToast(R.string.data_parsing_exception);
								}

							} else {
								showToast(baseResponse.getMsg());
							}
						} else {
							showToast(R.string.system_error);
						}
					}

					@Override
					public void onFailed(int failCode) {
						dismissDialog();
						showToast(R.string.system_error);
					}
				});
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    public void onDestroy(){
    	super.onDestroy();
    	if (mCursor != null) {
    		mCursor.close();
    	}
    }

    /**
     * The saved profile picture is used only if the member names a file, the file exists and it
     * decodes to a bitmap; in every other case the default image is set.
     */
    private void showMemberHead(MemberBean member, ImageView headImage)
	{
		Bitmap headBitmap = null;
		File headFile = null;

		String fileName = member.getHeadPicName();
		if (fileName != null) {
			headFile =  new File(Util.LOCAL_PIC_PROFILE_PATH, fileName);
			if (headFile.exists()) {
				headBitmap = Util.getLoacalBitmap(headFile.getPath());
				if (headBitmap != null) {
					headImage.setImageBitmap(headBitmap);
					return;
				}	
			}
		}

		headImage.setImageResource(R.drawable.default_man_img);
	}
	
	//KEYCODE_BACK事件处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so that backToWhere picks the next screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToWhere();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void backToWhere() {
		// Once onCreate has run, mDid holds the report's device, so this test turns on mDateTime:
		// only a screen opened by device and date goes back to that device's list, while one
		// opened by record id just finishes.
		if ( mDid > 0 && mDateTime != 0) {			
			Intent intent = new Intent();
			intent.setClass(this, DailyReportListActivity.class);
			intent.putExtra("DEV_DID", mDid);
			startActivity(intent);
		}
		finish();
		
	}
}
