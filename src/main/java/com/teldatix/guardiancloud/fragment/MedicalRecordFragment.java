/*
 * Lists a member's medical records from the app server in a pull-to-refresh list, and lets the
 * user open, add or delete them through MedicalRecordActivity and a confirm dialog. The selected
 * member comes from HealthMonitorActivity.mMemberBean. onResume and updateSelectedMem clear the
 * list and schedule autoRefresh, whose refresh state drives eMedicalListSyncRequest. That method
 * posts a code-60 request and hands the returned array to successSyncEMRList. eMedicalRecordList
 * is the same object TaskAdapter renders, so changes to it are followed by notifyDataSetChanged.
 * mRequestHandle holds the latest sync request and is cancelled before opening a record, adding,
 * deleting, switching members or destroying the fragment.
 */
package com.teldatix.guardiancloud.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HealthMonitorActivity;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.activity.MedicalRecordActivity;
import com.teldatix.guardiancloud.model.EMedicalRecord;
import com.teldatix.guardiancloud.util.ImageUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedicalRecordFragment extends BaseFragment implements 
	AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
	private static final String TAG = "MedicalRecordFragment";
    private static final int EMR_ADD=1;
    private static final int EMR_MD=2;
	TextView uploadMedicalRecordTxt;
	PullToRefreshListView mPullToRefreshListView;
	List<EMedicalRecord> eMedicalRecordList;
	TaskAdapter mTaskAdapter;
	private LayoutInflater mFactory;
	/**
	 * Only the list sync stores its handle here; the delete request is not tracked.
	 */
	RequestHandle mRequestHandle;

	public void updateSelectedMem(){
		// Does nothing while the fragment is not visible.
		if(!this.isVisible())
			return;
		if(HealthMonitorActivity.mMemberBean != null){
			HealthDayLog.i(TAG, "updateSelectedMem ======>"+HealthMonitorActivity.mMemberBean.getImei());
			// An in-flight sync for the previous member is cancelled and the refresh indicator
			// stopped, so its rows cannot be mixed into the new member's list.
			if(mRequestHandle != null){
				mRequestHandle.cancel(true);
				onRefreshComplete();
			}
			eMedicalRecordList.clear();
			mTaskAdapter.notifyDataSetChanged();
			autoRefresh();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle arg2) {
		HealthDayLog.i(TAG, "=onCreateView()====");
		View root=inflater.inflate(R.layout.fragment_medical_record, null);
		mFactory = LayoutInflater.from(getActivity());
		uploadMedicalRecordTxt=(TextView) root.findViewById(R.id.upload_medical_record_txt);
		uploadMedicalRecordTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(HealthMonitorActivity.mMemberBean == null){
					return;
				}
				// Cancels the pending sync before opening the add screen; onResume reloads the
				// list when the fragment comes back.
				if(mRequestHandle != null)
					mRequestHandle.cancel(true);
			    Intent intent = new Intent();
			    intent.setClass(getActivity(),MedicalRecordActivity.class);
			    Bundle bundle=new Bundle();
		        bundle.putInt("DEV_DID", HealthMonitorActivity.mMemberBean.getDid());
		        intent.putExtras(bundle);
			    startActivityForResult(intent, EMR_ADD);
			}
		});
		
		eMedicalRecordList = new ArrayList<EMedicalRecord>();
		
		mPullToRefreshListView = (PullToRefreshListView) root.findViewById(R.id.medical_record_listview);
		mPullToRefreshListView.setVerticalScrollBarEnabled(true);
		mPullToRefreshListView.setOnItemClickListener(this);
		mPullToRefreshListView.getRefreshableView().setOnItemLongClickListener(this);
		
		mTaskAdapter = new TaskAdapter(eMedicalRecordList);
		mPullToRefreshListView.setAdapter(mTaskAdapter);
	
		// 设置下拉刷新可以双向刷新
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// 设置下拉刷新标签
		mPullToRefreshListView.getLoadingLayoutProxy(true, false)
				.setPullLabel(getString(R.string.pull_down_loading_pull_label));
		mPullToRefreshListView.getLoadingLayoutProxy(true, false)
				.setRefreshingLabel(
						getString(R.string.pull_to_loading_loading_label));
		mPullToRefreshListView.getLoadingLayoutProxy(true, false)
				.setReleaseLabel(
						getString(R.string.pull_to_loading_release_label));
		// 设置上拉刷新标签
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setPullLabel(getString(R.string.pull_down_loading_pull_label));
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel(
						getString(R.string.pull_to_loading_loading_label));
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setReleaseLabel(
						getString(R.string.pull_to_loading_release_label)); 

		// Both directions request records for the currently selected member. With no member
		// selected, no request is sent.
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(HealthMonitorActivity.mMemberBean != null)
					eMedicalListSyncRequest(HealthMonitorActivity.mMemberBean.getDid(),true);
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(HealthMonitorActivity.mMemberBean != null)
				    eMedicalListSyncRequest(HealthMonitorActivity.mMemberBean.getDid(),false);
			}
		});
		
		 mHandler = new MyHandler(getActivity());
		return root;
	}
	
	public void autoRefresh() {
		// Waits 1200 ms, then puts the list into the refreshing state, which the pull-to-refresh
		// view reports to the listener set in onCreateView, so the sync starts from the gesture
		// code. mHandler must already exist, so this needs onCreateView to have run.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshListView.setRefreshing(true);
			}
		}, 1200);
	}

	public void onRefreshComplete() {
		mPullToRefreshListView.onRefreshComplete();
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
		if(mRequestHandle != null)
			mRequestHandle.cancel(true);
	}
	@Override
	public void onResume() {
		HealthDayLog.d(TAG, "-->onResume");
		super.onResume();
		// Each resume, including the return from MedicalRecordActivity, empties the list and
		// reloads it from the server.
		if(HealthMonitorActivity.mMemberBean != null){
			eMedicalRecordList.clear();
			mTaskAdapter.notifyDataSetChanged();
	    	autoRefresh();
	    }
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
		HealthDayLog.i(TAG, "=onItemClick====");
		if(mRequestHandle != null)
			mRequestHandle.cancel(true);
		// id comes from getItemId, which returns the adapter position, so it indexes
		// eMedicalRecordList directly. pos counts the list view's own rows, which can include the
		// pull-to-refresh header.
		EMedicalRecord eMedicalR = eMedicalRecordList.get((int)id);
		Intent intent = new Intent();
    	intent.setClass(getActivity(),MedicalRecordActivity.class);
    	Bundle bundle = new Bundle();
    	bundle.putInt("DEV_DID", eMedicalR.getDid());
    	bundle.putLong("MEDICALRECORD_ID", eMedicalR.getId());
    	bundle.putString("MEDICALRECORD_PATH", eMedicalR.getUrl());
    	bundle.putString("MEDICALRECORD_DESC", eMedicalR.getDesc());
    	intent.putExtras(bundle);
    	startActivityForResult(intent,EMR_MD);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos, long id) {
		HealthDayLog.i(TAG, "=onItemLongClick===position="+pos+"=id="+id);
		if(mRequestHandle != null)
			mRequestHandle.cancel(true);
		// Same id-as-index lookup as onItemClick.
		EMedicalRecord eMedicalR = eMedicalRecordList.get((int)id);
		// Passes the server record id and the list index. The record id is used later to remove
		// the row on success.
		showDelDialog(eMedicalR.getId(),id);
		return true;
	}

	/**
	 * Only the OK button sends the delete request; both values are passed unchanged to requireDel.
	 */
	public void showDelDialog(final long emrId, final long id){
		new AlertDialog.Builder(getActivity())
        .setTitle(R.string.list_item_delete_txt)
        .setMessage(R.string.delete_todo_tip)
        .setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        	requireDel(emrId, id);
        	
            }
         }
        )
        .setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
    		dialog.cancel();
             }
        }
        ).create().show();
	}

	/**
	 * Asks the server to delete record emrId of the current member. On status 0 it removes the
	 * row holding record emrId.
	 */
	private void requireDel(final long emrId, final long id){
		JSONObject obj = null, body=null;
		String jsonData = null;
		try {
			obj = HealthDayApplication.getBaseJson(58);
			body=new JSONObject();
			// The did sent is read from mMemberBean when OK is pressed, so a member must still be
			// selected then.
			body.put("did", HealthMonitorActivity.mMemberBean.getDid());
			body.put("id", emrId);
			
			obj.put("body", body);
			jsonData = obj.toString();
			HealthDayLog.i(TAG,"=requireDel jsonData="+jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		
		// 1: show progress, 2: hide progress
		mHandler.sendEmptyMessageDelayed(1, 800L);
		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, entity, "application/json",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Message 2 is sent before the reply is parsed, so progress ends whatever
						// the status.
						mHandler.sendEmptyMessage(2);
							String response = new String(responseBody);
							HealthDayLog.i(TAG,"requireDel==onSuccess===="+response);
							try {
								JSONObject obj = new JSONObject(response);
							
								int status = obj.getInt("status");
								if(status == 0){
									// The row is looked up by record id, since the list may have
									// changed since the dialog was shown.
									for(int i = 0; i < eMedicalRecordList.size(); i++){
										if(eMedicalRecordList.get(i).getId() == emrId){
											eMedicalRecordList.remove(i);
											break;
										}
									}
									mTaskAdapter.notifyDataSetChanged();
									showToast(R.string.delete_success);
							    } else{
								   showToast(R.string.delete_fail);
							     }
							
							} catch (Exception e) {
								HealthDayLog.e(TAG, e.toString());
								showToast(R.string.data_parsing_exception);
							}
						
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG,"=requireDel=onFailure====");
						mHandler.sendEmptyMessage(2);
						showToast(R.string.network_connect_error_txt);
					}
					});
		}
	
	/**
	 * Renders the list object passed in, which is the fragment's eMedicalRecordList, so the
	 * fragment's changes show after notifyDataSetChanged. getItemId returns the position, which
	 * both click handlers rely on.
	 */
	class TaskAdapter extends BaseAdapter {
		List<EMedicalRecord> eMedicalRecordList;

		public TaskAdapter(List<EMedicalRecord> heathList) {
			this.eMedicalRecordList = heathList;
		}

		public int getCount() {
			return eMedicalRecordList.size();
		}

		public Object getItem(int pos) {
			return eMedicalRecordList.get(pos);
		}

		public long getItemId(int pos) {
			return pos;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is offered and only inflates otherwise.
			if (null == convertView) {
				convertView = mFactory.inflate(
						R.layout.emedicalr_listview_item_layout, parent,
						false);
			}
			EMedicalRecord emr = eMedicalRecordList.get(position);

			TextView dateView = (TextView) convertView
					.findViewById(R.id.health_data_item_date);
			TextView dataView = (TextView) convertView
					.findViewById(R.id.health_data_item_data);
			ImageView imgView = (ImageView) convertView.findViewById(R.id.emr_img);

			// A blank or whitespace-only url falls back to the bundled medical_records drawable;
			// getUrl must not return null here.
			if(!TextUtils.isEmpty(emr.getUrl().trim()))
				ImageUtil.getInstance().loadImage(getActivity(), emr.getUrl(), imgView);   
			else
				ImageUtil.getInstance().loadImage(getActivity(), R.drawable.medical_records,imgView); 
			
			// savedate is in seconds. Multiplying by 1000L gives milliseconds in long arithmetic,
			// e.g. 1,600,000,000 becomes 1,600,000,000,000.
			dateView.setText(Util.formatDateTime(emr.getSavedate() * 1000L));
			dataView.setText(emr.getDesc());

			return convertView;
		}
	}
	
	/** 同步信息列表 */
	public synchronized void eMedicalListSyncRequest(final int did, final boolean down) {
		HealthDayLog.i(TAG, "eMedicalListSyncRequest()");
		mTaskAdapter.notifyDataSetChanged();
		JSONObject obj = null, body = null;
		String jsonData = null;
		// Captured before the request, so the response handler knows whether the list was empty
		// when the request was built, even if the list changes before the reply.
		final int listCount = eMedicalRecordList.size();
		try {
			obj = HealthDayApplication.getBaseJson(60);
			body = new JSONObject();
			body.put("did", did);
			// With rows present, a pull down sends the first row's savedate as st with an empty et
			// and d 1. A pull up sends the last row's savedate as et, st one calendar year
			// earlier, and d 0. With an empty list both directions send st one year before now, an
			// empty et and d 0.
			if (listCount > 0) {
				if (down) {
					body.put("st", eMedicalRecordList.get(0).getSavedate());
					body.put("et", "");
					body.put("c", 0);
					body.put("d", 1);
				} else {
					EMedicalRecord eMedicalR = eMedicalRecordList.get(listCount - 1);
					body.put("et", eMedicalR.getSavedate());
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(eMedicalR.getSavedate() * 1000L);
					// Calendar subtracts a calendar year, so e.g. a savedate of 1,600,000,000
					// gives an st 31,536,000 seconds earlier, or 31,622,400 when a leap day lies
					// between.
					cal.add(Calendar.YEAR, -1);
					body.put("st", cal.getTimeInMillis() / 1000);
					body.put("c", 0);
					body.put("d", 0);
				}
			} else {
				Calendar cal = Calendar.getInstance();
				body.put("et", "");
				cal.add(Calendar.YEAR, -1);
				body.put("st", cal.getTimeInMillis() / 1000);
				body.put("et", "");
				body.put("c", 0);
				body.put("d", 0);
			}
			// e and s are sent with the same values in every case.
			body.put("e", 10);
			body.put("s", "");
			obj.put("body", body);
			jsonData = obj.toString();
			HealthDayLog.i(TAG, "eMedicalListSyncRequest jsonData="+ jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		// Only the latest sync handle is kept, and the cancel calls elsewhere act on this one.
		mRequestHandle = HttpUtil.post(getActivity(), Util.URI_APP_SERVER, entity,
				"application/json", new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						// The refresh indicator is stopped before parsing, so it ends even when
						// the reply is empty or unreadable.
						onRefreshComplete();
						// An empty body is ignored without a toast.
						if (response.length > 0) {
							try {
								String responseStr = new String(response);
								JSONObject obj = new JSONObject(responseStr);
								HealthDayLog.i(TAG,"eMedicalListSyncRequest=success="+ responseStr);
								int status = obj.getInt("status");
								if(status == 0){
									JSONObject body = obj.optJSONObject("body");
									// A status-0 reply without a list, or with a null list, leaves
									// the rows unchanged.
									if (body != null && body.has("list") && !body.isNull("list")) {
										JSONArray jsonArry = body.getJSONArray("list");
										successSyncEMRList(did,jsonArry, down,listCount);
									}
									
								}else
									handleStatus(status);
								
							} catch (Exception e) {
								HealthDayLog.e(TAG, e.toString());
								showToast(R.string.data_parsing_exception);
							}
							
						} 
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						HealthDayLog.i(TAG, "==onFailure===="+e.toString());
						onRefreshComplete();
					}
				});

	}
	
	/**
	 * Turns each element of the array into an EMedicalRecord for did, reading id, url, remark and
	 * savedate. A missing key raises a JSONException that ends the loop and is logged.
	 */
	public void successSyncEMRList(int did, JSONArray jsonArr,boolean down,int listCount) {
		if (jsonArr != null) {
			try {
				for(int i=0;i<jsonArr.length();i++){
					JSONObject obj = jsonArr.getJSONObject(i);
				
				long id = obj.getLong("id");
				String path = obj.getString("url");
				String desc = obj.getString("remark");
				long savedate = obj.getLong("savedate");
				
				EMedicalRecord medicalRecord = new EMedicalRecord(did,id, path,desc,savedate);
				// A pull down on a non-empty list inserts each record at index 0, which reverses
				// the array order at the top: array [A, B] gives [B, A, old rows]. Otherwise
				// records are appended in array order.
				if(down){
					if(listCount>0)
					{
						HealthDayLog.d(TAG,"------------>1111111");
						eMedicalRecordList.add(0, medicalRecord);
					}
					else
					{
						HealthDayLog.d(TAG,"----------->222222222");
						eMedicalRecordList.add(medicalRecord);
					}
				}else{
					HealthDayLog.d(TAG,"------------>33333333");
					eMedicalRecordList.add(medicalRecord);
				}
			}
				// One notify covers the whole batch after the loop has added every element.
				mTaskAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				HealthDayLog.e(TAG, "===successSyncMqttList error==="+e.toString());
			}
			
		}
	
	}

}
