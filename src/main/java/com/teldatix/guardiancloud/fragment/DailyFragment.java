/*
 * Lists one device's daily reports from a local database cursor in a pull-to-refresh list, fetches
 * more from the app server, and switches the device's daily push setting on or off. updateDaily,
 * run from onResume or from updateWSetting while visible, reopens the cursor for the current
 * WSettings did, sets a new adapter and starts a refresh. The refresh callbacks build a time
 * window from the cursor and call dailySyncRequest, whose rows successSyncDaily stores through
 * HealthControl. mCursorDaily is shared state: updateDaily replaces it, onDestroy closes it, and
 * the refresh callbacks read it. onCreateView must run before updateDaily, since it creates the
 * checkbox and list those calls use.
 */
package com.teldatix.guardiancloud.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldatix.guardiancloud.DailyReportActivity;
import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.bean.DailyReport;
import com.teldatix.guardiancloud.bean.WSettings;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
	
	private static final String TAG= "DailyFragment";
	
	private LayoutInflater mFactory;

	/**
	 * Stays null when the platform recreates the fragment through the no-argument constructor,
	 * until updateWSetting supplies it; every use below checks it first.
	 */
	WSettings mWSettings = null;
	private Cursor mCursorDaily = null;
	
	PullToRefreshListView mPullToRefreshListView;
	
	private CheckBox mDailyCheck;
	public DailyFragment(){
	}
	
	public DailyFragment(WSettings mWSettings){
		this.mWSettings = mWSettings;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_daily, null);
		
		mDailyCheck = (CheckBox) view.findViewById(R.id.daily_push_check);
		// A click sends the new state to the server at once; the box is reset from mWSettings if
		// the server refuses or the request fails.
		mDailyCheck.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(mWSettings != null){
					setDailyAlarm(mWSettings.getDid(),mDailyCheck.isChecked());
				}
			}
			
		});

		mFactory = LayoutInflater.from(getActivity());
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.health_listview);
		mPullToRefreshListView.setVerticalScrollBarEnabled(true);
		mPullToRefreshListView.setOnItemClickListener(this);
		mPullToRefreshListView.getRefreshableView().setOnItemLongClickListener(this);
		// BOTH enables pull from the top and pull from the bottom, which call the two callbacks of
		// the listener set below.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		
		mPullToRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.pull_down_loading_pull_label));
		mPullToRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(getString(R.string.pull_to_loading_loading_label));
		mPullToRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel(getString(R.string.pull_to_loading_release_label));

		// pull up refresh
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_down_loading_pull_label));
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.pull_to_loading_loading_label));
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.pull_to_loading_release_label));
		

		// 下拉刷新和上拉加载更多的回调接口，实现该接口可以进行下拉刷新，上拉加载更多  
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull down asks for the span from the cursor's first row up to now; with no rows
				// it asks for the last 10 days ending now.
				if(mWSettings != null && mCursorDaily != null){
					if(mCursorDaily.moveToFirst()){
						long timeStart = mCursorDaily.getLong(mCursorDaily.getColumnIndex("datetime"));
						long timeEnd = Calendar.getInstance().getTimeInMillis();
						dailySyncRequest(mWSettings.getDid(),timeStart,timeEnd,true);
					}else{
						Calendar calendar = Calendar.getInstance();
						long timeEnd = calendar.getTimeInMillis();
						calendar.add(Calendar.DAY_OF_MONTH, -10);
						dailySyncRequest(mWSettings.getDid(),calendar.getTimeInMillis(),timeEnd,true);
					}
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull up asks for the 10 days ending at the cursor's last row, e.g. a last row at
				// time T gives the window from T minus 10 days to T; with no rows it uses the last
				// 10 days ending now.
				if(mWSettings != null && mCursorDaily != null){
					if(mCursorDaily.moveToLast()){
						long timeEnd = mCursorDaily.getLong(mCursorDaily.getColumnIndex("datetime"));
						Calendar calendar = Calendar.getInstance();
						calendar.setTimeInMillis(timeEnd);
						calendar.add(Calendar.DAY_OF_MONTH, -10);
						dailySyncRequest(mWSettings.getDid(),calendar.getTimeInMillis(),timeEnd,false);
					}else{
						Calendar calendar = Calendar.getInstance();
						long timeEnd = calendar.getTimeInMillis();
						calendar.add(Calendar.DAY_OF_MONTH, -10);
						dailySyncRequest(mWSettings.getDid(),calendar.getTimeInMillis(),timeEnd,false);
					}
				}
			
			}
			
		});
		mHandler = new MyHandler(getActivity());
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		HealthDayLog.i(TAG, "onCreate ======>");
	}

	@Override
	public void onDestroy() {
		HealthDayLog.d(TAG, "-->onDestroy");
		super.onDestroy();
		if(mCursorDaily != null)
		{
			mCursorDaily.close();
		}
	}

	/**
	 * Always stores the settings, but reloads only while visible; a hidden fragment picks them up
	 * in onResume.
	 */
	public void updateWSetting(WSettings settings){
		this.mWSettings = settings;
		if(!isVisible())
			return;
		updateDaily();
	}
	
	@Override
	public void onResume() {
		HealthDayLog.d(TAG, "-->onResume");
		super.onResume();
		updateDaily();
	}

	private void updateDaily() {
		if(mWSettings != null){
			mDailyCheck.setEnabled(true);
			mDailyCheck.setChecked(mWSettings.isDailyEnable());
			// The previous cursor is closed before it is replaced, because the new adapter no
			// longer refers to it.
			if(mCursorDaily != null)
				mCursorDaily.close();
			
			HealthDayLog.d(TAG, "-->updateDaily" +mWSettings.getDid());
			mCursorDaily = HealthControl.getInstance().getDailyReport(mWSettings.getDid());
			// A fresh adapter per reload ties the list to the cursor for the current did.
			mPullToRefreshListView.setAdapter(new TaskCursorAdapter(getActivity(),mCursorDaily));
			autoRefresh();
		}else{
			// Without settings there is no did to send, so the checkbox is disabled.
			mDailyCheck.setEnabled(false);
			// No device: no earlier device's reports stay listed.
			mPullToRefreshListView.setAdapter(null);
		}
	}
	public void autoRefresh(){
		// Shows the refreshing state 100 ms after the call, so the list refreshes just after a new
		// adapter is set.
		mHandler.postDelayed(new Runnable(){

			@Override
			public void run() {
				mPullToRefreshListView.setRefreshing(true);
			}
			
		}, 100);
	}
	
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		
		return super.onContextItemSelected(item);
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.context_menu, menu);
	}
	
	@Override
	public void onItemClick(AdapterView parent, View v, int pos, long id) {
	    Log.d(TAG,"onItemClick, id is "+id + ", pos="+pos);
		
		Intent	intent = new Intent();
		intent.setClass(getActivity(), DailyReportActivity.class);
		Bundle bundle = new Bundle();
		// CursorAdapter reports the row's _id column as the item id, so this is the database id of
		// the tapped report.
		bundle.putLong("daily_ID", id);
		
		// The tag is the DailyReport set in bindView; its day string in yyyy-MM-dd form is
		// converted to a long for the report screen.
		if (v.getTag()!= null) {
			DailyReport daily = (DailyReport)v.getTag();
			if (daily != null) {
				bundle.putInt("DEV_DID", daily.getDid());
				bundle.putLong("time", Util.getFormatedDate(daily.getDay(), "yyyy-MM-dd"));
			}
		}


		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void updateDailyAlarm(){
		// Puts the checkbox back to the value last stored in mWSettings.
		mDailyCheck.setChecked(mWSettings.isDailyEnable());
	}

	private void setDailyAlarm(final int did, final boolean isCheck){
		JSONObject jsonData = null;
		JSONObject bodyData = null;
		String entityString = null;
		try {
			// The body carries did, the fixed cmd 104 and alarm as 1 or 0 taken from the checkbox
			// state.
			jsonData = HealthDayApplication.getBaseJson(109);
			bodyData = new JSONObject();
			bodyData.put("did", did);
			bodyData.put("cmd", 104);
			bodyData.put("alarm",mDailyCheck.isChecked()?1:0);
			jsonData.put("body", bodyData);

			entityString = jsonData.toString();
			HealthDayLog.i(TAG, "setDailyAlarm jsonData="+entityString);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		
		StringEntity entity = null;
		try {
			entity = new StringEntity(entityString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}

		// Message 1 is posted 800 ms ahead; both response callbacks send message 2.
		mHandler.sendEmptyMessageDelayed(1, 800);
		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, entity,"application/json", new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				mHandler.sendEmptyMessage(2);
				if(responseBody.length > 0){
					String responseStr = new String(responseBody);
					HealthDayLog.i(TAG, "==setDailyAlarm == onSuccess===="+responseStr);

					try {
						JSONObject obj = new JSONObject(responseStr);
						// 服务器返回0 代表成功
						if(obj.getInt("status") == 0){
							mWSettings.setDailyAlarm(isCheck?1:0);
							HealthControl.getInstance().updateWSettingsByWS(mWSettings);
							showToast(R.string.set_success);
						}else{
							updateDailyAlarm();
							showToast(R.string.set_fail);
						}
					} catch (Exception e) {
						HealthDayLog.e(TAG, e.toString());
						showToast(R.string.data_parsing_exception);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				HealthDayLog.i(TAG, "=setDailyAlarm=onFailure====");
				mHandler.sendEmptyMessage(2);
				updateDailyAlarm();
			}
		});
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// Returning true consumes the long press.
		showDelDialog(id);
		return true;
	}
	
	public void showDelDialog(final long id){
		new AlertDialog.Builder(getActivity())
		.setTitle(R.string.list_item_delete_txt)
		.setMessage(R.string.delete_todo_tip)
		.setPositiveButton(android.R.string.ok,
			new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface arg0, int arg1) {
					// Deletes the report row by its database id.
					HealthControl.getInstance().deleteDailyById(id);
				}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) { 
		    	dialog.cancel();	
	        }
	     }).create().show();
	}
	/**
	 * Maps each cursor row to a list item showing the report day and status.
	 */
	class TaskCursorAdapter extends CursorAdapter {

		public TaskCursorAdapter(Context context, Cursor c) {
			super(context, c);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			DailyReport daily =new DailyReport(cursor);
			TextView tv = (TextView)view.findViewById(R.id.health_data_item_date);
			TextView tv2 = (TextView)view.findViewById(R.id.health_data_item_data);
			tv.setText(daily.getDay());
			tv2.setText(daily.getStatus());
			// The tag lets onItemClick read the report back without requerying the cursor.
			view.setTag(daily);
		}
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Inflating with the parent but without attaching applies the parent's layout
			// parameters; the adapter adds the view itself.
			return mFactory.inflate(R.layout.daily_listview_item_layout, parent, false);
		}
	}

	public void onRefreshComplete() {
		// Ends the header or footer refreshing state started by a pull or by autoRefresh.
		mPullToRefreshListView.onRefreshComplete();
	}
	public void dailySyncRequest(final int did,long timeStart, long timeEnd, final boolean down){
		JSONObject jsonData = null;
		JSONObject bodyData = null;
		String entityString = null;
		try {
			jsonData = HealthDayApplication.getBaseJson(61);
			bodyData = new JSONObject();
			bodyData.put("did", did);
			// The server takes times in seconds, so milliseconds are divided by 1000, e.g.
			// 86,400,000 ms becomes 86400.
			bodyData.put("st", timeStart/1000);
			bodyData.put("et", timeEnd/1000);
			bodyData.put("c", 0);
			bodyData.put("e", 10);
			bodyData.put("s", 0);
			jsonData.put("body", bodyData);
			entityString = jsonData.toString();
			HealthDayLog.i(TAG, "==dailySyncRequest=jsonData=>"+entityString);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}

		StringEntity entity = null;
		try {
			entity = new StringEntity(entityString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}

		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, entity,"application/json", new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The refresh indicator is ended first, whatever the response holds.
				DailyFragment.this.onRefreshComplete();
				if(responseBody.length > 0){
					String responseStr = new String(responseBody);
					HealthDayLog.i(TAG, "dailySyncRequest==onSuccess===="+responseStr);
					try {
						JSONObject obj = new JSONObject(responseStr);
						// Rows are stored only when status is 0 and body holds a non-null list;
						// otherwise nothing is written and no message is shown.
						if(obj.getInt("status") == 0){
							JSONObject bodyObj = obj.getJSONObject("body");
							if(bodyObj.has("list") && !bodyObj.isNull("list")){
								JSONArray scoreArray= bodyObj.getJSONArray("list");
								successSyncDaily(scoreArray);
							}
						}

					} catch (Exception e) {
						HealthDayLog.e(TAG, e.toString());
						showToast(R.string.data_parsing_exception);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				HealthDayLog.i(TAG, "==onFailure====");
				DailyFragment.this.onRefreshComplete();
			}
		});
	}

	/**
	 * A null array is ignored and an empty one writes nothing.
	 */
	public void successSyncDaily(JSONArray reportArray){
		if(reportArray != null){
			try{
				// fastjson maps each array element to a DailyReport; if parsing or a database
				// write throws, the remaining entries are skipped but the ones already added stay
				// stored.
				List<DailyReport> mList = JSON.parseObject(reportArray.toString(), new TypeReference<List<DailyReport>>(){});
				for(int i=0;i<mList.size();i++){
					HealthDayLog.i(TAG, "===="+mList.get(i));
					HealthControl.getInstance().addDailyReport(mList.get(i));
				}
			}catch(Exception e){
				HealthDayLog.e(TAG, "===successSyncDaily error==="+e.toString());
			}
		}

	}
}
