/*
 * Shows the user's service orders in a pull-to-refresh list, filtered by four status tabs, and
 * offers dialogs and requests to view, renew, cancel, finish or rate an order. A tab change or
 * onResume clears envoyOrderList and starts a refresh. The pull handlers call
 * envoyOrderSyncRequest, which pages by the savedate of the first or last order and merges the
 * server reply into the list object that TaskAdapter also holds. The order actions post JSON to
 * the server, then edit that shared list in place and call notifyDataSetChanged. MyHandler runs on
 * the main thread and owns the progress dialog. It also runs a debounced reload of bitMemberMap,
 * an IMEI-to-member map that a content observer keeps in step with the members table and that each
 * row reads for its name and head image.
 */
package com.teldatix.guardiancloud.envoy.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.bean.MemberBean;
import com.teldatix.guardiancloud.envoy.BuyEnvoyActivity;
import com.teldatix.guardiancloud.envoy.EarlyOrderDetails;
import com.teldatix.guardiancloud.envoy.EnvoyModel;
import com.teldatix.guardiancloud.envoy.EnvoyOrder;
import com.teldatix.guardiancloud.envoy.MyEnvoyActivity;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.healthdb.HealthSettings;
import com.teldatix.guardiancloud.util.ImageUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment holding the order list, its paging state and all order requests; it is also the list's
 * item-click listener.
 */
public class EnvoyOrderFragment extends Fragment implements AdapterView.OnItemClickListener{
	private static final String TAG = "EnvoyOrderFragment";
	/**
	 * The three progress-dialog codes and MSG_MEMBER_UPDATE go to the same handler, so each value
	 * has to stay distinct.
	 */
	public static final int SHOW_PROGRESS_DIALOG = 1;
	public static final int DIS_PROGRESS_DIALOG = 2;
	public static final int UPDATE_PROGRESS_DIALOG_MSG = 3;

	/**
	 * The one list the adapter draws from; every add, remove or clear here must be followed by
	 * notifyDataSetChanged on the main thread.
	 */
	List<EnvoyOrder> envoyOrderList;
	/**
	 * Status-specific buffers, read and cleared only by the three-argument successSyncOrderList.
	 */
	List<EnvoyOrder> envoyOrderListStatus2;
	List<EnvoyOrder> envoyOrderListStatus4;
	PullToRefreshListView mPullToRefreshListView;
	TaskAdapter mTaskAdapter;
	/**
	 * Handle of the most recent list request; tab switches, item clicks and onDestroy cancel it,
	 * and each new envoyOrderSyncRequest overwrites it.
	 */
	RequestHandle mRequestHandle;
	/**
	 * Read from preferences in onCreateView; it stays null when no "userid" is stored.
	 */
	String accountId;
	/**
	 * Type sent to markComment; updateMarkResult patches the local list only for this type.
	 */
	private static final int TYPE_ORDER = 1;

	public MyHandler mHandler;

	private LayoutInflater mFactory;
    private RadioGroup radioGroup;

    /**
     * Maps IMEI to member. updateBitMember rebuilds it, and getView looks up each order's IMEI
     * here.
     */
    public HashMap<String, MemberBean> bitMemberMap =  new HashMap<String, MemberBean>(10);
    private static final int MSG_MEMBER_UPDATE = 4;
    /**
     * Debounces member-table changes: every change removes any pending MSG_MEMBER_UPDATE and
     * reposts it 500 ms later, so a burst of changes within that window causes a single reload. It
     * uses mHandler, which onCreateView assigns before registering this observer.
     */
    private final ContentObserver mMemberObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            mHandler.removeMessages(MSG_MEMBER_UPDATE);
            mHandler.sendEmptyMessageDelayed(MSG_MEMBER_UPDATE, 500);
        }
    };

	/**
	 * Main-thread handler that creates, shows, retitles and closes a single progress dialog and
	 * reloads the member map. Its Context is held weakly, so a queued message does not keep a
	 * finished activity alive.
	 */
	public class MyHandler extends Handler {
		ProgressDialog dialog = null;
		private final WeakReference<Context> mActivity;
		public MyHandler(Context activity){
	    	HealthDayLog.i(TAG, "MyHandler===>"+activity);
	    	mActivity = new WeakReference<Context>(activity);
	    	
	    }
		   /**
		    * Called from onDestroy after the queue is cleared; cancel closes the dialog and fires
		    * any cancel listener, and the nulled field lets a later SHOW build a new dialog.
		    */
		   public void releaseDialog(){
		    	if(dialog != null){
		    		dialog.cancel();
		    		dialog = null;
		    	}
		    }
            
	    	@Override
			public void handleMessage(Message msg) {
	    		HealthDayLog.i(TAG, "handleMessage===>"+msg.what);
	    		// Once the context has been collected, every message is dropped, because the
	    		// dialog cannot be built without it.
	    		if(mActivity.get()==null)
	    			return;
	            switch (msg.what) {
	            case SHOW_PROGRESS_DIALOG:{
	            	// An existing dialog is reused, so repeated SHOW messages stack no extra
	            	// dialogs.
	            	if(dialog == null){
		                 dialog = new ProgressDialog(mActivity.get());
		                 dialog.setCancelable(true);
		                 dialog.setIndeterminate(false);
		                 dialog.setMessage("请稍候...");
	            	}
	                 dialog.show();
	            	break;
	            }
	            case DIS_PROGRESS_DIALOG:{
	       		 // Drops SHOW messages still waiting in the queue, so a show that has not run yet
	       		 // cannot reopen the dialog after this dismiss.
	       		 removeMessages(SHOW_PROGRESS_DIALOG);
	       		 if(dialog != null){
	       			  dialog.dismiss();
	       		      dialog = null;
	       		 }
	           break;
	            }	 
	            
	            // Takes the text from the "MSG_CONTENT" bundle entry, creates the dialog with it
	            // if none exists, otherwise replaces the message, and shows it in both cases.
	            case UPDATE_PROGRESS_DIALOG_MSG:
                	if(dialog == null){
	                	String newMSG = msg.getData().getString("MSG_CONTENT");
	                	dialog = new ProgressDialog(mActivity.get());
                		dialog.setCancelable(true);
	                    dialog.setIndeterminate(false);
	                    dialog.setMessage(newMSG);
                    }else{
	                    String newMSG = msg.getData().getString("MSG_CONTENT");
	                    dialog.setMessage(newMSG);
                    }
                    dialog.show();
                    break;
                    
                case MSG_MEMBER_UPDATE: {
                    // Runs here rather than in the observer, so the map is rebuilt on the main
                    // thread that getView also reads it on.
                    updateBitMember();
                    break;
                }

	            }
	        }
	}

    /**
     * Posts the request instead of touching the dialog, so it works from any thread; before
     * onCreateView creates mHandler it does nothing.
     */
    public void dismissDialog() {
    	if(null != mHandler) {
            mHandler.sendEmptyMessage(DIS_PROGRESS_DIALOG);
    	}
    }
    
    /**
     * getActivity is null once the fragment is detached, so late network replies skip the toast
     * instead of failing.
     */
    public void showToast(int id){
    	FragmentActivity activity = getActivity();
    	if(activity != null)
    		Toast.makeText(activity, id, Toast.LENGTH_SHORT).show();
    }
    
    public void showToast(String strToast){
    	FragmentActivity activity = getActivity();
    	if(activity != null)
    		Toast.makeText(activity, strToast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Clears the map, then refills it from the members cursor; a later row with the same IMEI
     * overwrites the earlier one, and a null cursor leaves the map empty.
     */
    public void updateBitMember() {
        bitMemberMap.clear();
        Cursor cursor = HealthControl.getInstance().getMembers();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MemberBean member = new MemberBean(cursor);
                bitMemberMap.put(member.getImei(), member);
            }
            cursor.close();
            cursor = null;
        }
    }

    /**
     * The true flag also reports changes to URIs below the members URI; getActivity must be
     * non-null, which holds when called from onCreateView.
     */
    public void registObserver() {
        getActivity().getContentResolver().registerContentObserver(
                HealthSettings.Members.CONTENT_URI, true, mMemberObserver);
    }
    public void unRegistObserver() {
        getActivity().getContentResolver().unregisterContentObserver(mMemberObserver);
	}

	/**
	 * Order matters: mHandler and the lists exist before the adapter and observer that use them,
	 * and the tab listener is attached before tab 1 is checked, so checking it triggers the first
	 * clear-and-refresh.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		HealthDayLog.i(TAG, "=onCreateView()====");
		final View view = inflater.inflate(R.layout.envoy_order_list_layout, null);
		
		accountId = Util.getPrefKeyValue("userid",null);

		mFactory = LayoutInflater.from(getActivity());
		mHandler = new MyHandler(getActivity());

        envoyOrderList = new ArrayList<EnvoyOrder>();
        envoyOrderListStatus2 = new ArrayList<EnvoyOrder>();
        envoyOrderListStatus4 = new ArrayList<EnvoyOrder>();
		
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.health_listview);
		mPullToRefreshListView.setVerticalScrollBarEnabled(true);
		mPullToRefreshListView.setOnItemClickListener(this);
		// The adapter gets the same list object, not a copy of its contents, so later edits to
		// envoyOrderList show up after notifyDataSetChanged.
		mTaskAdapter = new TaskAdapter(envoyOrderList);
        mPullToRefreshListView.setAdapter(mTaskAdapter);
        
        // BOTH enables pull-down and pull-up; the (true,false) proxy labels the header and the
        // (false,true) proxy labels the footer, so each gets its own label set.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.pull_down_loading_pull_label));
        mPullToRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(getString(R.string.pull_to_loading_loading_label));
        mPullToRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel(getString(R.string.pull_to_loading_release_label));
        
        mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_down_loading_pull_label));
        mPullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.pull_to_loading_loading_label));
        mPullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.pull_to_loading_release_label));

        
        // Pull-down asks for orders newer than the first row (down=true), and pull-up asks for
        // older ones past the last row (down=false).
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				envoyOrderSyncRequest(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				envoyOrderSyncRequest(false);
			}
		});
		
		radioGroup = (RadioGroup)view.findViewById(R.id.order_status_rg_tab);
		// Every tab does the same three steps: cancel the running request so its reply cannot mix
		// into the new tab, empty the list, and refresh. envoyOrderSyncRequest reads the checked
		// id when it sends, so the status filter follows the tab.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(android.widget.RadioGroup radioGroup, int checkedId) {
				if (checkedId == R.id.radiobtn_tab_1) {
                    if (null != mRequestHandle) {
                        mRequestHandle.cancel(true);
                    }
                    envoyOrderList.clear();
                    mTaskAdapter.notifyDataSetChanged();
                    autoRefresh();
				} else if (checkedId == R.id.radiobtn_tab_2) {
                    if (null != mRequestHandle) {
                        mRequestHandle.cancel(true);
                    }
                    envoyOrderList.clear();
                    mTaskAdapter.notifyDataSetChanged();
                    autoRefresh();
				} else if (checkedId == R.id.radiobtn_tab_3) {
                    if (null != mRequestHandle) {
                        mRequestHandle.cancel(true);
                    }
                    envoyOrderList.clear();
                    mTaskAdapter.notifyDataSetChanged();
                    autoRefresh();
				} else if (checkedId == R.id.radiobtn_tab_4) {
                    if (null != mRequestHandle) {
                        mRequestHandle.cancel(true);
                    }
                    envoyOrderList.clear();
                    mTaskAdapter.notifyDataSetChanged();
                    autoRefresh();
				}
			}
		});

        // Fills the map before the first rows are drawn, then starts listening for changes.
        updateBitMember();
        registObserver();

        // Checking tab 1 here fires the listener above, which clears the list and schedules
        // autoRefresh.
        RadioButton tab = (RadioButton) radioGroup.findViewById(R.id.radiobtn_tab_1);
        tab.setChecked(true);

		return view;
	}
	/**
	 * setRefreshing(true) shows the header and calls onPullDownToRefresh, so this ends in
	 * envoyOrderSyncRequest(true). With the list just cleared, that takes the empty-list branch.
	 * The post goes through mHandler, so onDestroy's removeCallbacksAndMessages drops it if the
	 * fragment dies within the 100 ms.
	 */
	public void autoRefresh(){
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshListView.setRefreshing(true);
			}
		}, 100);
	}
	/**
	 * Every request that opened the refresh header must end here, also when it is cancelled, or the
	 * header stays in the refreshing state and setRefreshing ignores the next load.
	 */
	public void onRefreshComplete(){
		mPullToRefreshListView.onRefreshComplete();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HealthDayLog.i(TAG, "onCreate ======>");
	}
	/**
	 * The queue is cleared first so a pending SHOW or refresh cannot run after the dialog is
	 * released; then the list request is cancelled and the observer unregistered.
	 */
	@Override
	public void onDestroy() {
		HealthDayLog.d(TAG, "-->onDestroy");
		super.onDestroy();
		if(mHandler != null){
			mHandler.removeCallbacksAndMessages(null);
			mHandler.releaseDialog();
		}
		if (null != mRequestHandle) {
            mRequestHandle.cancel(true);
		}
        unRegistObserver();
	}
	/**
	 * Repeats the clear-and-refresh on each return to the screen, so changes made in the detail or
	 * buy screens appear on return.
	 */
	@Override
	public void onResume() {
		HealthDayLog.d(TAG, "-->onResume");
		super.onResume();
		envoyOrderList.clear();
		mTaskAdapter.notifyDataSetChanged();
		autoRefresh();
	}
	
	/**
	 * getItemId returns the position, so id here is used directly as the index into
	 * envoyOrderList.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		HealthDayLog.i(TAG, "=onItemClick====");
		// Cancelling routes the request to onCancel, which closes the refresh header.
		if (null != mRequestHandle) {
            mRequestHandle.cancel(true);
		}
        EnvoyOrder taskModel = envoyOrderList.get((int) id);
	}
	
	/**
	 * Builds one page request of at most 10 orders for the checked tab and posts it. Paging uses
	 * savedate in seconds: pull-down sends the first order's savedate as st with d=1, pull-up
	 * sends the last order's savedate as et with st one calendar year earlier, and an empty list
	 * asks for the year up to now. For example, a last savedate S gives st = S minus 365 or 366
	 * days × 86,400 seconds, depending on a leap day.
	 */
	public synchronized void envoyOrderSyncRequest(final boolean down){
		// Captured at send time; the callback passes this count on to decide between prepending
		// and appending the rows.
		final int listCount = envoyOrderList.size();//全部的条数

		final String jsonData;
		try {
			JSONObject json = HealthDayApplication.getBaseJson(136);
			JSONObject body = new JSONObject();
			// When no tab matches, for example -1 with nothing checked, the body is sent without a
			// status key.
			int status = radioGroup.getCheckedRadioButtonId();
			if (status == R.id.radiobtn_tab_1) {//进行中
				body.put("status", "1,5");
			} else if (status == R.id.radiobtn_tab_2) {
				body.put("status", "0");
			} else if (status == R.id.radiobtn_tab_3) {//已结束
				body.put("status", "2,4,6,7");
			} else if (status == R.id.radiobtn_tab_4) {
				body.put("status", "3");
			}
			
			if(listCount > 0){
				if(down){
					EnvoyOrder task = envoyOrderList.get(0);
					body.put("st", task.getSavedate());
					body.put("et", "");
					body.put("c", 0);
					body.put("d", 1);//1向下拉加载最新,0向上拉加载更多
				}else{
					// The list is kept newest first, so the last element holds the oldest savedate
					// and marks where the next older page starts.
					EnvoyOrder task = envoyOrderList.get(listCount - 1);
					body.put("et", task.getSavedate());
					
					Calendar et_calendar = Calendar.getInstance();
					// savedate is in seconds; the factor 1000 turns it into milliseconds for
					// Calendar, and the division below turns st back into seconds.
					et_calendar.setTimeInMillis(task.getSavedate() * 1000L);
					et_calendar.add(Calendar.YEAR, -1);
					
					body.put("st", et_calendar.getTimeInMillis() / 1000);
					body.put("c", 0);
					body.put("d", 0);
				}
			}else{
				// With nothing loaded yet, the window runs from one year before the current moment
				// up to an empty end time.
				Calendar st_calendar = Calendar.getInstance();
				body.put("et", "");
				st_calendar.add(Calendar.YEAR, -1);
				body.put("st", st_calendar.getTimeInMillis() / 1000);
				body.put("et", "");
				body.put("c", 0);
				body.put("d", 0);
			}
			
			body.put("e", 10);//客户端请求服务器返回记录的个数
			body.put("s", 0);

			
			json.put("body", body);
			
			jsonData = json.toString();
			HealthDayLog.i(TAG, "==envoyOrderSyncRequest=jsonData=>"+jsonData);
		} catch (JSONException e1) {
			HealthDayLog.e(TAG, e1.toString());
			return;
		}
		
		StringEntity se = null;
		try {
			se = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e1) {
			HealthDayLog.e(TAG, e1.toString());
			return;
		}
		
		// Storing the handle lets a later tab switch, click or onDestroy cancel this request.
		mRequestHandle = HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler()  {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				// The header is closed before parsing, so a malformed reply or a non-zero status
				// still ends the refresh.
				onRefreshComplete();
				if(response.length>0){
					String resultString= new String(response);
					HealthDayLog.i(TAG, "==onSuccess===="+resultString);
					try {
						JSONObject jsonObject = new JSONObject(resultString);
						int status = jsonObject.getInt("status");
						// Only status 0 touches the list; other statuses change nothing and show
						// no message.
						if(status == 0){
							JSONObject body = jsonObject.getJSONObject("body");
							// A missing or JSON-null "list" redraws the adapter with the rows
							// unchanged.
							if(body.has("list")&&(!body.isNull("list"))){
								JSONArray jsonArray = body.getJSONArray("list");
								successSyncOrderList(jsonArray, listCount, down);
							}else{
								mTaskAdapter.notifyDataSetChanged();
							}
							
						}
					} catch (JSONException e1) {
						HealthDayLog.e(TAG, e1.toString());
					}
				}
			}
			
			@Override
			public void onFailure(int errorCode, Header[] headers, byte[] response,	Throwable error) {
				HealthDayLog.i(TAG, "==onFailure===="+error.toString());
				onRefreshComplete();
			}

			@Override
			public void onCancel() {
				// A tab switch, a row click or onDestroy cancelled the request.
				onRefreshComplete();
			}
			
		});
	
	
	}
	
	/**
	 * 
	 * @param jsonArray
	 * @param listCount
	 * @param down true:下拉刷新最新,false:上拉加载更多
	 */
	public void successSyncOrderList(JSONArray jsonArray,int listCount,boolean down){
		try {
			if(jsonArray != null){
				List<EnvoyOrder> tempList = 
						JSON.parseObject(jsonArray.toString(), new TypeReference<List<EnvoyOrder>>() {});
	        	for(int i = 0; i < tempList.size(); i++){
	        		HealthDayLog.i(TAG, "successSyncOrderList="+tempList.get(i).toString());
	        		if(down){//下拉刷新最新
	        			if(listCount > 0){
	        				envoyOrderList.add(0,tempList.get(i));
	        			}else{
	        				envoyOrderList.add(tempList.get(i));
	        			}
	        		}else{//上拉加载更多
	        			envoyOrderList.add(tempList.get(i));
	        		}
	        	}
			}
			
		} catch (Exception e) {
			HealthDayLog.e(TAG, e.toString());
		}
		
		mTaskAdapter.notifyDataSetChanged();
	}
	/**
	 * Clears the status-2 buffer when statusPara is 2, otherwise the status-4 buffer, then
	 * rebuilds envoyOrderList as the status-2 orders followed by the status-4 orders.
	 */
	public void successSyncOrderList(JSONArray jsonArray,String nowdate, int statusPara){
		if(statusPara == 2){
			envoyOrderListStatus2.clear();
		}else{
			envoyOrderListStatus4.clear();
		}
		envoyOrderList.clear();
		for(int i = 0; i < envoyOrderListStatus2.size(); i++){
			EnvoyOrder order = envoyOrderListStatus2.get(i);
			envoyOrderList.add(order);
		}
		for(int i = 0; i < envoyOrderListStatus4.size(); i++){
			EnvoyOrder order = envoyOrderListStatus4.get(i);
			envoyOrderList.add(order);
		}
		mTaskAdapter.notifyDataSetChanged();

	}
	
	private void envoyOrderSyncRequest2(final int status){
		String jsonData;
		StringEntity StrEntity = null;
		try {
			JSONObject body = new JSONObject();
			body.put("username", accountId);
			body.put("status", status);
			
			jsonData = body.toString();
			HealthDayLog.i(TAG, "==envoyOrderSyncRequest=jsonData=>"+jsonData);
			StrEntity = new StringEntity(jsonData);
		} catch (JSONException e2) {
			HealthDayLog.e(TAG, "==make json data error==>" + e2.toString());
			return;
		}catch(UnsupportedEncodingException e){
			HealthDayLog.e(TAG, "==make StringEntity error==>" + e.toString());
			return;					
		}
		HealthDayLog.i(TAG, "==envoyOrderSyncRequest==post======>");

		mRequestHandle = HttpUtil.post(getActivity(), "https://manage.app.example/apk/v1.11/envoyorderliststatus.php", StrEntity, "application/json", new AsyncHttpResponseHandler()  {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				if(response.length>0){
					String resultString= new String(response);
					HealthDayLog.i(TAG, "==onSuccess===="+resultString);
					try {
						JSONObject jsonObject = new JSONObject(resultString);
						if("1".equals(jsonObject.getString("status"))){
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							String nowdate = jsonObject.getString("nowdate");
							successSyncOrderList(jsonArray,nowdate,2);
							envoyOrderSyncRequest4(4);
						}else{
							onRefreshComplete();
						}
					} catch (JSONException e1) {
						HealthDayLog.e(TAG, "========e1==="+e1.toString());
						onRefreshComplete();
					}
				}
			}
			
			@Override
			public void onFailure(int errorCode, Header[] headers, byte[] response,	Throwable error) {
				HealthDayLog.i(TAG, "==onFailure===="+error.toString());
				onRefreshComplete();
			}
			
		});
	}
	
	
	private void envoyOrderSyncRequest4(final int status4){
		String jsonData;
		StringEntity StrEntity = null;
		try {
			JSONObject body = new JSONObject();
			body.put("username", accountId);
			body.put("status", status4);
			
			jsonData = body.toString();
			HealthDayLog.i(TAG, "==envoyOrderSyncRequest4=jsonData=>"+jsonData);
			StrEntity = new StringEntity(jsonData);
		} catch (JSONException e2) {
			HealthDayLog.e(TAG, "==make json data error==>" + e2.toString());
			onRefreshComplete();
			return;
		}catch(UnsupportedEncodingException e){
			HealthDayLog.e(TAG, "==make StringEntity error==>" + e.toString());
			onRefreshComplete();
			return;					
		}
		HealthDayLog.i(TAG, "==envoyOrderSyncRequest==post======>");
		mRequestHandle = HttpUtil.post(getActivity(), Util.URI_APP_SERVER, StrEntity, "application/json", new AsyncHttpResponseHandler()  {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				onRefreshComplete();
				if(response.length>0){
					String resultString= new String(response);
					HealthDayLog.i(TAG, "==onSuccess===="+resultString);

					try {
						JSONObject jsonObject = new JSONObject(resultString);
						jsonObject.getInt("status");
					} catch (JSONException e1) {
						HealthDayLog.e(TAG, "========e1==="+e1.toString());
					}
				}
			}
			
			@Override
			public void onFailure(int errorCode, Header[] headers, byte[] response,	Throwable error) {
				HealthDayLog.i(TAG, "==onFailure===="+error.toString());
				onRefreshComplete();
			}
			
		});
	}
	
    /**
     * Asks for confirmation; OK closes the dialog and then sends envoyOrderCancel for this order,
     * while Cancel sends nothing.
     */
    public void showCancleOrderDia(final EnvoyOrder envoyOrder){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.order_cancelled);
		builder.setMessage(R.string.sure_to_cancel_order);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				envoyOrderCancel(envoyOrder);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {   
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}
    
    /**
     * Same confirm pattern as the cancel dialog, but OK leads to finishOrder.
     */
    public void showOrderFinishDialog(final EnvoyOrder envoyOrder){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("确认服务完成吗？");
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				finishOrder(envoyOrder);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {   
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}
    
    /**
     * Posts the envoy uid and order id. The progress dialog is shown before the post and dismissed
     * on success or failure. The handle is not kept in mRequestHandle, so tab switches and
     * onDestroy do not cancel this request.
     */
    public synchronized void envoyOrderCancel(final EnvoyOrder envoyOrder) {

		final String jsonData;
		try {
			JSONObject json = HealthDayApplication.getBaseJson(40);
			JSONObject body = new JSONObject();
			body.put("envoyuid", envoyOrder.getEnvoyuid());
			body.put("orderid", envoyOrder.getOrderid());
			
			json.put("body", body);
			
			jsonData = json.toString();
			HealthDayLog.i(TAG, "==envoyOrderCancel=jsonData=>"+jsonData);
		} catch (JSONException e1) {
			HealthDayLog.e(TAG, "==make json data error==>"+e1.toString());
			return;
		}
		
		StringEntity se = null;
		try {
			se = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e1) {
			HealthDayLog.e(TAG, "==make StringEntity error==>"+e1.toString());
			return;
		}
		
		HealthDayLog.i(TAG, "==envoyOrderCancel==post======>");
		mHandler.sendEmptyMessage(EnvoyOrderFragment.SHOW_PROGRESS_DIALOG);
		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler()  {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				mHandler.sendEmptyMessage(EnvoyOrderFragment.DIS_PROGRESS_DIALOG);
				if(response.length>0){
					String resultString= new String(response);
					HealthDayLog.i(TAG, "==onSuccess===="+resultString);
					try {
						JSONObject jsonObject = new JSONObject(resultString);
						int status = jsonObject.getInt("status");
						if(status == 0){
							// List.remove(Object) matches by equals, so the row removed is the one
							// equal to the order passed in; no other row is touched.
							envoyOrderList.remove(envoyOrder);//服务器取消订单成功后，本地移除此条订单
							mTaskAdapter.notifyDataSetChanged();
							showToast(R.string.delete_success);
						}else if(status == -2){
							showToast(R.string.delete_fail);
						}else if("0".equals(status)){
							showToast(R.string.delete_fail);
						}
					} catch (JSONException e1) {
						HealthDayLog.e(TAG, "========e1==="+e1.toString());
					}
				}
			}
			
			@Override
			public void onFailure(int errorCode, Header[] headers, byte[] response,	Throwable error) {
				HealthDayLog.i(TAG, "==onFailure===="+error.toString());
				mHandler.sendEmptyMessage(EnvoyOrderFragment.DIS_PROGRESS_DIALOG);
				showToast(R.string.delete_fail);
			}
			
		});
	
	}
    
    /**
     * Builds the rating dialog from mark_score with its title hidden; OK reads the stars and the
     * text and calls markComment.
     */
    public void showOrderMarkDialog(final EnvoyOrder envoyOrder){
    	
    	View view = mFactory.inflate(R.layout.mark_score, null, false);
    	TextView title = (TextView)view.findViewById(R.id.title);
    	title.setVisibility(View.GONE);
    	final RatingBar rb = (RatingBar)view.findViewById(R.id.ratingbar);
    	final EditText content_edit = (EditText)view.findViewById(R.id.content_edit);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.comment);
		builder.setView(view);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				String score_content = content_edit.getText().toString();

				float f = rb.getRating();
				// The cast applies before the multiply, so the rating is truncated to whole stars:
				// 4.5 stars gives 4 × 20 = 80, and 5 stars gives 100.
				int score = (int)f * 20;//满分100
				markComment(TYPE_ORDER,envoyOrder,score,score_content);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {   
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}
    
    /**
     * Posts the score and the free text for one order, with objectid 0, an empty markdesc and
     * comment 0. On status 0, the local row is patched through updateMarkResult; any other status
     * or a parse error shows a retry toast.
     */
    public synchronized void markComment(final int type,final EnvoyOrder envoyOrder,
    		final int score,final String content) {

		final String jsonData;
		try {
			JSONObject json = HealthDayApplication.getBaseJson(123);
			JSONObject body = new JSONObject();
			body.put("type", type);
			body.put("objectid", 0);
			body.put("envoyuid", envoyOrder.getEnvoyuid());
			body.put("did", envoyOrder.getDid());
			body.put("score", score);
			body.put("markdesc", "");
			body.put("content", content);
			body.put("orderid", envoyOrder.getOrderid());
			body.put("comment", 0);
			
			json.put("body", body);
			
			jsonData = json.toString();
			HealthDayLog.i(TAG, "==markComment=jsonData=>"+jsonData);
		} catch (JSONException e1) {
			HealthDayLog.e(TAG, e1.toString());
			return;
		}
		
		StringEntity se = null;
		try {
			// UTF-8 is set explicitly because content is free user text; the one-argument
			// constructor used elsewhere falls back to the library's default charset.
			se = new StringEntity(jsonData,"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			HealthDayLog.e(TAG, "==make StringEntity error==>"+e1.toString());
			return;
		}
		
		mHandler.sendEmptyMessage(EnvoyOrderFragment.SHOW_PROGRESS_DIALOG);
		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler()  {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				mHandler.sendEmptyMessage(EnvoyOrderFragment.DIS_PROGRESS_DIALOG);
				if(response.length>0){
					String resultString= new String(response);
					HealthDayLog.i(TAG, "==onSuccess===="+resultString);
					try {
						JSONObject jsonObject = new JSONObject(resultString);
						int status = jsonObject.getInt("status");
						if(status == 0){
							updateMarkResult(type,envoyOrder.getOrderid(),score,content);
						}else{
							showToast("评论失败，请重试");
						}
					} catch (JSONException e1) {
						HealthDayLog.e(TAG, "========e1==="+e1.toString());
						showToast("评论失败，请重试");
					}
				}
			}
			
			@Override
			public void onFailure(int errorCode, Header[] headers, byte[] response,	Throwable error) {
				HealthDayLog.i(TAG, "==onFailure===="+error.toString());
				mHandler.sendEmptyMessage(EnvoyOrderFragment.DIS_PROGRESS_DIALOG);
			}
			
		});
	
	}
    
    /**
     * Scans for the first order whose id equals objectid, sets its score and marks it commented,
     * puts it back at the same index, redraws and stops. If nothing matches, or the type is not
     * TYPE_ORDER, nothing changes.
     */
    public void updateMarkResult(final int type,String objectid,int score,String score_content) {
    	if(type==TYPE_ORDER){
	    	int size=envoyOrderList.size();
	    	for(int i = 0; i < size; i++){
	    		EnvoyOrder order = envoyOrderList.get(i);
	    		if(objectid.equals(order.getOrderid())){
	    			order.setScore(score);
	    			order.setIscomment(1);
	    			envoyOrderList.remove(i);
	    			envoyOrderList.add(i,order);
	    			mTaskAdapter.notifyDataSetChanged();
	    			return;
	    		}
	    	}
    	}
	}
    
    /**
     * Fetches the envoy's profile by uid with a progress dialog shown. On status 0, it parses the
     * body into EnvoyModel, copies the order's envoy uid and IMEI into it, and opens the buy
     * screen.
     */
    public synchronized void envoyInfoRequire(final EnvoyOrder envoyOrder) {

		final String jsonData;
		try {
			JSONObject json = HealthDayApplication.getBaseJson(75);
			JSONObject body = new JSONObject();
			body.put("uid", envoyOrder.getEnvoyuid());
			
			json.put("body", body);
			
			jsonData = json.toString();
			HealthDayLog.i(TAG, "==envoyInfoRequire=jsonData=>"+jsonData);
		} catch (JSONException e1) {
			HealthDayLog.e(TAG, "==make json data error==>"+e1.toString());
			return;
		}
		
		StringEntity se = null;
		try {
			se = new StringEntity(jsonData,"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			HealthDayLog.e(TAG, "==make StringEntity error==>"+e1.toString());
			return;
		}
		
		HealthDayLog.i(TAG, "==envoyInfoRequire==post======>");
		mHandler.sendEmptyMessage(EnvoyOrderFragment.SHOW_PROGRESS_DIALOG);
		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler()  {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				mHandler.sendEmptyMessage(EnvoyOrderFragment.DIS_PROGRESS_DIALOG);
				if(response.length>0){
					String resultString= new String(response);
					HealthDayLog.i(TAG, "==onSuccess===="+resultString);
					try {
						JSONObject jsonObject = new JSONObject(resultString);
						int status = jsonObject.getInt("status");
						if(status == 0){
							JSONObject body = jsonObject.getJSONObject("body");
							EnvoyModel envoyModel = JSON.parseObject(body.toString(), EnvoyModel.class);
							//同时设置 服务经理id, imei
							envoyModel.setId(envoyOrder.getEnvoyuid());
							envoyModel.setImei(envoyOrder.getImei());
							HealthDayLog.i(TAG, "==onSuccess=="+"envoyModel=="+envoyModel);
							showEnvoyBuyPage(envoyModel);
						}
					} catch (JSONException e1) {
						HealthDayLog.e(TAG, "========e1==="+e1.toString());
					}
				}
			}
			
			@Override
			public void onFailure(int errorCode, Header[] headers, byte[] response,	Throwable error) {
				HealthDayLog.i(TAG, "==onFailure===="+error.toString());
				mHandler.sendEmptyMessage(EnvoyOrderFragment.DIS_PROGRESS_DIALOG);
			}
			
		});
	
	}
	
	/**
     * 成功同步数据完毕
     */
	public void successSyncEnvoyList(JSONObject jsonObject,EnvoyOrder envoyOrder){
		if(jsonObject != null){
				MyEnvoyActivity.envoyModelList.clear();
				MyEnvoyActivity.envoyModelMap.clear();
				try {
					String id = jsonObject.getString("id");
					String envoyid = jsonObject.getString("envoyid");
					String account = jsonObject.getString("account");
					String fullname = jsonObject.getString("fullname");
					String photo = jsonObject.getString("photo");
					String sex = jsonObject.getString("sex");
					String birthdate = jsonObject.getString("birthdate");
					String idnumber = jsonObject.getString("idnumber");
					String province = jsonObject.getString("province");
					String city = jsonObject.getString("city");
					String area = jsonObject.getString("area");
					String community = jsonObject.getString("community");
					String nation = jsonObject.getString("nation");
					String origo = jsonObject.getString("origo");
					String education = jsonObject.getString("education");
					String interest = jsonObject.getString("interest");
					String phone = jsonObject.getString("phone");
					String unit = jsonObject.getString("unit");
					String contact = jsonObject.getString("contact");  
					String fulladdress = jsonObject.getString("fulladdress");  
					String lat = jsonObject.getString("lat");
					String lng = jsonObject.getString("lng");
					String specialty = jsonObject.getString("specialty");
					String offering = jsonObject.getString("offering");
					String time = jsonObject.getString("time");
					String oldnum = jsonObject.getString("oldnum");
					String tocooperate = jsonObject.getString("tocooperate");
					String other = jsonObject.getString("other");  
					String savedate = jsonObject.getString("savedate");
					String score = jsonObject.getString("score");
					String num = jsonObject.getString("num");
					

					int sex_num = Integer.parseInt(sex);
					double lat_num = Double.parseDouble(lat);
					double lng_num = Double.parseDouble(lng);
					int score_num = Integer.parseInt(score);
					int num_num = Integer.parseInt(num);

	        	} catch (Exception e) {
	    			HealthDayLog.e(TAG, "===successSyncTrainList error==="+e.toString());
	    		}
        	
			}
		}

	/**
	 * Sends only the order id, with no progress dialog and no stored handle. Unlike the other
	 * replies, this one reports success as the string "1" in status. On success, the order is
	 * removed from the list and the list redrawn.
	 */
	private void finishOrder(final EnvoyOrder envoyOrder){
		String jsonData;
		StringEntity StrEntity = null;
		try {
			JSONObject body = new JSONObject();
			body.put("orderid", envoyOrder.orderid);
			
			jsonData = body.toString();
			HealthDayLog.i(TAG, "==finishOrder=jsonData=>"+jsonData);
			StrEntity = new StringEntity(jsonData,"UTF-8");
		} catch (JSONException e2) {
			HealthDayLog.e(TAG, "==make json data error==>" + e2.toString());
			return;
		}catch(UnsupportedEncodingException e){
			HealthDayLog.e(TAG, "==make StringEntity error==>" + e.toString());
			return;					
		}
		HealthDayLog.i(TAG, "==finishOrder==post======>");
		HttpUtil.post(getActivity(), "https://manage.app.example/apk/v1.11/envoyorderok.php", StrEntity, "application/json", new AsyncHttpResponseHandler()  {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				if(response.length>0){
					String resultString= new String(response);
					HealthDayLog.i(TAG, "==onSuccess===="+resultString);

					try {
						JSONObject jsonObject = new JSONObject(resultString);
						String status = jsonObject.getString("status");
						if("1".equals(status)){
							showToast("已确认完成");
							envoyOrderList.remove(envoyOrder);
							mTaskAdapter.notifyDataSetChanged();
						}else{
							showToast("确认失败，请重试");
						}
					} catch (JSONException e1) {
						HealthDayLog.e(TAG, "========e1==="+e1.toString());
						showToast("确认失败，请重试");
					}
				}
			}
			
			@Override
			public void onFailure(int errorCode, Header[] headers, byte[] response,	Throwable error) {
				HealthDayLog.i(TAG, "==onFailure===="+error.toString());
				showToast("确认失败，请重试");
			}
			
		});
	}
	
	/**
	 * Passes the model to BuyEnvoyActivity as a Serializable extra under "EnvoyModel", so
	 * EnvoyModel must stay Serializable.
	 */
	public void showEnvoyBuyPage(EnvoyModel em){
		// A reply that arrives after the fragment left its activity opens nothing.
		if(getActivity() == null)
			return;
		Intent intent = new Intent();
		intent.setClass(getActivity(), BuyEnvoyActivity.class);
		Bundle bundle = new Bundle();
        bundle.putSerializable("EnvoyModel", em);
        intent.putExtras(bundle);
        startActivity(intent);
	}
	
	/**
	 * Draws each order row from the shared list. Label strings are resolved once in the
	 * constructor, which needs the fragment attached, and it is only built in onCreateView. The
	 * two click listeners are shared by all rows, and each clickable view carries its order in its
	 * tag.
	 */
	class TaskAdapter extends BaseAdapter{

		List<EnvoyOrder> envoyOrderList;

        MyOnClickListener myOnClickListener;
        ReOrderOnClickListener mReOrderOnClickListener;

        String orderStatus;
        String orderCreateTimeStr;
        String serviceTimeStartStr;
        String orderReminderStr;
        String costRMBStr;
        
		public TaskAdapter(List<EnvoyOrder> envoyOrderList) {
			this.envoyOrderList = envoyOrderList;

            orderStatus = getString(R.string.order_status) + ": ";
            orderCreateTimeStr = getString(R.string.order_create_time);
            serviceTimeStartStr = getString(R.string.service_time_start_end);
            orderReminderStr = getString(R.string.order_expiration_reminder);
            costRMBStr = getString(R.string.cost_rmb);

            myOnClickListener = new MyOnClickListener();
            mReOrderOnClickListener = new ReOrderOnClickListener();
        }
		
		@Override
		public int getCount() {
			return envoyOrderList.size();
		}

		@Override
		public Object getItem(int position) {
			return envoyOrderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A new row is inflated on every call, so nothing set for one order carries over; any
			// view a branch below leaves untouched shows its layout default.
			convertView = mFactory.inflate(R.layout.envoy_order_listview_item, parent, false);
			EnvoyOrder envoyOrder = envoyOrderList.get(position);

            TextView mOrderNumber = (TextView) convertView.findViewById(R.id.order_number);
            TextView mOrderStatus = (TextView) convertView.findViewById(R.id.order_status);
            TextView mOrderTitle = (TextView) convertView.findViewById(R.id.order_title);
            TextView mOrderCost = (TextView) convertView.findViewById(R.id.order_cost);
            TextView mOrderDate = (TextView) convertView.findViewById(R.id.order_datetime);
            TextView mOrderServiceTime = (TextView) convertView.findViewById(R.id.order_servicetime);
            ImageView headImageView = (ImageView) convertView.findViewById(R.id.order_img);

            TextView mMbName = (TextView) convertView.findViewById(R.id.mb_name);

            TextView mOrderView = (TextView) convertView.findViewById(R.id.order_view);
            TextView mOrderRenew = (TextView) convertView.findViewById(R.id.order_renew);

            TextView mReminder = (TextView) convertView.findViewById(R.id.order_reminder);

            // With no member for the order's IMEI, the head image and name keep the layout
            // defaults.
            MemberBean member = bitMemberMap.get(envoyOrder.getImei());
            if (null != member) {
                ImageUtil.getInstance().loadImage(getActivity(), member.getHead(), headImageView);
                mMbName.setText(member.getFullname());
            }


			mOrderView.setTag(envoyOrder);
			mOrderView.setOnClickListener(myOnClickListener);
            mOrderView.setVisibility(View.VISIBLE);
			mOrderView.setText(R.string.help_tip_view);

            // 续订
            if (envoyOrder.getStatus() == 3 || envoyOrder.getStatus() == 1) {// 已完成，进行中
                if (envoyOrder.getOrdertype() == 0) {// 基础服务
                    mOrderRenew.setVisibility(View.VISIBLE);
                } else {
                    mOrderRenew.setVisibility(View.GONE);
                }
            } else {
                mOrderRenew.setVisibility(View.GONE);
            }
            mOrderRenew.setOnClickListener(mReOrderOnClickListener);
            mOrderRenew.setTag(envoyOrder);

            // 基础服务
            if (envoyOrder.getOrdertype() == 0) {
                mOrderTitle.setText(R.string.basic_service);
                mOrderTitle.setTextColor(getResources().getColor(R.color.actionbar_color));

                if (envoyOrder.getStatus() == 1) {// 进行中
                    int reminderDays = envoyOrder.reminderDay();
                    // Shows the reminder when at most 15 days remain: 15 shows it and 16 hides it.
                    // Any value below 15, including a negative one, also shows it.
                    if (reminderDays <= 15) {
                        mReminder.setVisibility(View.VISIBLE);
                        mReminder.setText(String.format(orderReminderStr, reminderDays));
                    } else {
                        mReminder.setVisibility(View.GONE);
                    }
                } else {
                    mReminder.setVisibility(View.GONE);
                }

            } else {
                mOrderTitle.setText(getString(R.string.derive_service)
                        + ": " + envoyOrder.getSubject());
                mOrderTitle.setTextColor(getResources().getColor(R.color.holo_light_green));
            }

            mOrderNumber.setText(getString(R.string.order_num) + envoyOrder.orderid);
            mOrderCost.setText(String.format(costRMBStr, envoyOrder.getPrice()));
            String dateStr = Util.formatDateTime(envoyOrder.getSavedate() * 1000L, "yyyy-MM-dd HH:mm");
            mOrderDate.setText(dateStr);
            
            // This second ordertype check replaces the title set above, so a derived order ends up
            // with only its subject as title, in the green color chosen earlier.
            if (envoyOrder.getOrdertype() == 0) {
                mOrderTitle.setText(R.string.basic_service);
            	// Basic orders show date-only bounds, and derived orders show date and time; both
            	// times are seconds multiplied by 1000 into milliseconds.
            	mOrderServiceTime.setText(String.format(serviceTimeStartStr,
                        Util.formatDateTime(envoyOrder.getStartdate() * 1000L, "yyyy-MM-dd"),
                        Util.formatDateTime(envoyOrder.getEnddate() * 1000L, "yyyy-MM-dd")));
            } else {
                mOrderTitle.setText(envoyOrder.getSubject());
                mOrderServiceTime.setText(String.format(serviceTimeStartStr,
                        Util.formatDateTime(envoyOrder.getStartdate() * 1000L, "yyyy-MM-dd HH:mm"),
                        Util.formatDateTime(envoyOrder.getEnddate() * 1000L, "yyyy-MM-dd HH:mm")));
            }
            
            // Maps the server status codes used by the tabs: 0 not yet taken, 1 in service, 5
            // taken, 3 completed, 2 or 4 cancelled, 6 terminated, 7 unpaid. Any other code leaves
            // the layout's text.
            if (envoyOrder.status == 0) {
                mOrderStatus.setText(getString(R.string.un_take_order));
            } else if (envoyOrder.status == 1) {
                mOrderStatus.setText(R.string.order_in_service);
            } else if (envoyOrder.status == 5) {
                mOrderStatus.setText(getString(R.string.taken_order));
            } else if (envoyOrder.status == 3) {
                mOrderStatus.setText(getString(R.string.completed_order));
            } else if (envoyOrder.status == 4 || envoyOrder.status == 2) {
                mOrderStatus.setText(getString(R.string.order_cancelled));
            } else if (envoyOrder.status == 6) {
                mOrderStatus.setText(getString(R.string.order_terminated));
            } else if (envoyOrder.status == 7) {
                mOrderStatus.setText(getString(R.string.order_unpay));
            }

			return convertView;
		}
		
		/**
		 * Opens EarlyOrderDetails with the tapped row's order under "ENVOY_ORDER"; it does not
		 * cancel the list request, unlike onItemClick.
		 */
		class MyOnClickListener implements View.OnClickListener{
			
			@Override
			public void onClick(View view) {
				EnvoyOrder envoyOrder = (EnvoyOrder)view.getTag();
                Intent intent = new Intent(getContext(), EarlyOrderDetails.class);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("ENVOY_ORDER",envoyOrder);
                intent.putExtras(mBundle);
                EnvoyOrderFragment.this.startActivity(intent);
			}
		}

        /**
         * Renew first fetches the envoy's profile through envoyInfoRequire; the buy screen opens
         * only after that reply returns status 0.
         */
        class ReOrderOnClickListener implements View.OnClickListener{

            @Override
            public void onClick(View view) {
                EnvoyOrder envoyOrder = (EnvoyOrder)view.getTag();
                envoyInfoRequire(envoyOrder);
            }
        }
	}

}
