/*
 * Shows a chosen member's alert records and push notices from the app server in a pull-to-refresh
 * list. A spinner over member rows from the local database picks the member, and two radio tabs
 * pick which list is shown. Picking a member empties both in-memory lists and starts a refresh,
 * and the refresh listener sends a paged JSON request for the active tab. Pulling down asks for
 * items newer than the head of the list and pulling up for items older than its tail. Responses
 * are parsed into model objects, merged into the shared lists the adapters wrap, and the adapters
 * are notified. Message rows with subcmd 45 get two buttons that post a reply carrying status 0 or
 * -1 through doAgreeBind.
 */
package com.teldatix.guardiancloud;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldatix.guardiancloud.bean.MemberBean;
import com.teldatix.guardiancloud.bean.PushMsg;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.model.AlarmData;
import com.teldatix.guardiancloud.model.TPushNotice;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMsgListActivity extends BaseActivity implements OnItemClickListener {
    private static final String TAG = "PushMsgListActivity";
    private static final int TYPE_ALERT_MSG = 2;
    private static final int TYPE_COMMON_MSG = 3;
    
    /**
     * Member rows from the local database. The member spinner and getSelectPosition both read this
     * cursor, and it is closed only in onDestroy, so it stays open for the activity's whole life.
     */
    private Cursor mCursorMem;
    private LayoutInflater mFactory;
    /**
     * Member did taken from the DEV_DID extra. When the extra is absent it is 0, and then only a
     * member whose did is 0 is preselected.
     */
    int selectDid = 0;
    /**
     * Spinner row to preselect, or -1 when no member matched selectDid; in that case the spinner
     * keeps its default position.
     */
    int mSelectPosition = -1;
    /**
     * Main-thread handler, used only by autoRefresh to delay the start of a refresh.
     */
    public Handler mHandler = new Handler();
    Spinner selectSpinner;
    RadioButton mAlertMsgRB;
    RadioButton mCommonMsgRB;
    PullToRefreshListView mPullToRefreshListView;
    /**
     * These two lists hold the only copies of the loaded data. Each adapter keeps a reference to
     * the same list object, so the sync methods add to the lists and then only need to notify the
     * adapter.
     */
    List<TPushNotice> tPushNoticeList;
    List<AlarmData> alarmDataList;
    View tip_alert_msg;
    View tip_common_msg;
    AlarmDataAdapter mAlarmDataAdapter;
    PushNoticeAdapter mPushNoticeAdapter;
    /**
     * Set only by the spinner's selection callback. While it is null the refresh listener sends no
     * request, and the response handlers compare its did with the did a request was sent for.
     */
    MemberBean mSelectMemberBean = null;
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectDid=getIntent().getIntExtra("DEV_DID", 0);
        
        mCursorMem = HealthControl.getInstance().getMembers();
        // Scans the cursor for the row whose did matches and, on a match, rewinds it to the first
        // row before the spinner adapter starts reading it.
        mSelectPosition=getSelectPosition(mCursorMem, selectDid);
        View view = initActionbar(R.layout.custom_actionbar_select_layout);

        TextView title = (TextView)view.findViewById(R.id.custom_actionbar_title);
        title.setText(R.string.info_center);
        ImageView back = (ImageView)view.findViewById(R.id.custom_actionbar_back);
        back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				PushMsgListActivity.this.finish();
			}
        });
        
        selectSpinner=(Spinner)view.findViewById(R.id.select_sp);
        
        mFactory = LayoutInflater.from(this);
        setContentView(R.layout.selector_pull_list_layout);
        
        // 初始化报警处理选项
        mAlertMsgRB = (RadioButton) findViewById(R.id.radiobtn_tab_1);
        // Each tab listener wraps the matching shared list in a fresh adapter, swaps it into the
        // list view and schedules a refresh, then unchecks the other tab by hand. Unchecking fires
        // the other listener with false, which does nothing, so the two listeners don't call each
        // other back and forth.
        mAlertMsgRB.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton,
                    boolean checked) {
                Log.i("test", "===mAlarmHandleRB==" + checked);
                if (checked) {

                    mAlarmDataAdapter = new AlarmDataAdapter(alarmDataList);
                    mPullToRefreshListView.setAdapter(mAlarmDataAdapter);
                  //自动刷新
                    autoRefresh();
                    mCommonMsgRB.setChecked(false);
                }

            }
        });
        // The badge on the alert tab shows only when HomeActivity's NEW_ALARM_HANDLE counter is
        // positive. It is read once here and not touched again while this screen is open.
        tip_alert_msg = findViewById(R.id.tip_radiobtn1);
        if(HomeActivity.NEW_ALARM_HANDLE>0){
        	tip_alert_msg.setVisibility(View.VISIBLE);
        }else{
        	tip_alert_msg.setVisibility(View.GONE);
        }
        mCommonMsgRB = (RadioButton) findViewById(R.id.radiobtn_tab_2);
        mCommonMsgRB.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton,
                    boolean checked) {
                Log.i("test", "===mJournalRB==" + checked);
                if (checked) {

                	mPushNoticeAdapter = new PushNoticeAdapter(tPushNoticeList);
                    mPullToRefreshListView.setAdapter(mPushNoticeAdapter);
                  //自动刷新
                    autoRefresh();
                    mAlertMsgRB.setChecked(false);
                }
            }
        });
        tip_common_msg = findViewById(R.id.tip_radiobtn2);
        // The second tab's badge depends on the sum of two counters, so either one being positive
        // shows it. For example, 0 and 3 give 3, and the badge is visible.
        if((HomeActivity.NEW_JOURNAL+HomeActivity.NEW_JOURNAL_COMMEN)>0){
        	tip_common_msg.setVisibility(View.VISIBLE);
        }else{
        	tip_common_msg.setVisibility(View.GONE);
        }
        // Both lists must exist before the first tab is checked below, because that tab's listener
        // builds an adapter around alarmDataList.
        alarmDataList = new ArrayList<AlarmData>();
        tPushNoticeList = new ArrayList<TPushNotice>();

        // The list view is looked up before the first tab is checked, because the tab listener
        // calls setAdapter on it.
        mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.pull_listview);
        mPullToRefreshListView.setVerticalScrollBarEnabled(true);
        mPullToRefreshListView.setOnCreateContextMenuListener(this);
        mPullToRefreshListView.setOnItemClickListener(this);

        // BOTH allows pulling from either end: pull-down asks for items newer than the head of the
        // current list, and pull-up asks for items older than its tail. The (true, false) proxy is
        // the header's loading layout and the (false, true) proxy is the footer's; both get the
        // same three labels.
        mPullToRefreshListView.setMode(Mode.BOTH);
        mPullToRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.pull_down_loading_pull_label));
        mPullToRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(getString(R.string.pull_to_loading_loading_label));
        mPullToRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel(getString(R.string.pull_to_loading_release_label));
        
        mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_down_loading_pull_label));
        mPullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.pull_to_loading_loading_label));
        mPullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.pull_to_loading_release_label));
        // Both callbacks choose the request by the first tab's state, so any state other than the
        // alert tab being checked goes to the notice request. scrollDirection is true for
        // pull-down and false for pull-up, and type is always sent as 0.
        mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                Log.i("test", "===onPullDownToRefresh====" + "mAlarmHandleRB.isChecked()="
                        + mAlertMsgRB.isChecked());
                // No member has been chosen yet, so there is no did to ask for and the refresh
                // returns without sending a request.
                if(mSelectMemberBean==null){
                    return;
                }
                if (mAlertMsgRB.isChecked()) {
                    alarmListSyncRequest(0,mSelectMemberBean.getDid(),true);
                } else {
                	tPushNoticeListSyncRequest(0, mSelectMemberBean.getDid(),true);
                }
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                Log.i("test", "===onPullUpToRefresh====" + "mAlarmHandleRB.isChecked()="
                        + mAlertMsgRB.isChecked());
                if(mSelectMemberBean==null){
                    return;
                }
                if (mAlertMsgRB.isChecked()) {
                	alarmListSyncRequest(0,mSelectMemberBean.getDid(),false);
                } else {
                	tPushNoticeListSyncRequest(0, mSelectMemberBean.getDid(),false);
                }
            }
        });
        // Checking the first tab here fires its listener, which installs the alert adapter and
        // schedules the first refresh. That listener depends on the lists and the list view set up
        // above.
        mAlertMsgRB.setChecked(true);
  
        // The spinner reads the member cursor directly, and each row shows the member's name
        // through CursorSpinnerAdapter.
        selectSpinner.setAdapter(new CursorSpinnerAdapter(this, mCursorMem));
        selectSpinner.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// With a CursorAdapter, getItem returns the cursor moved to that row. The
				// MemberBean is therefore built from it at once, before anything moves the cursor
				// again.
				Cursor c = (Cursor)parent.getAdapter().getItem(position);
				mSelectMemberBean = new MemberBean(c);
				
				// Both lists are emptied so the next request takes the count==0 path and asks for
				// the last year up to now, instead of paging from another member's timestamps.
				// Both adapters are notified so the old member's rows disappear at once.
				alarmDataList.clear();
				tPushNoticeList.clear();
				if(mAlarmDataAdapter!=null){
					mAlarmDataAdapter.notifyDataSetChanged();
				}
				if(mPushNoticeAdapter!=null){
					mPushNoticeAdapter.notifyDataSetChanged();
					
				}
				//自动刷新
                autoRefresh();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
        });
        // Setting the selection leads the spinner to call onItemSelected for that row, which loads
        // data for the member passed in. When the position is -1, no preselection is made here.
        if(mSelectPosition>=0){
        	selectSpinner.setSelection(mSelectPosition);
        }
    }
    //自动刷新
    public void autoRefresh(){
    	// Posting with a 100 ms delay runs setRefreshing only after the current tab or spinner
    	// callback has returned. setRefreshing(true) puts the list into its refreshing state, and
    	// the library then calls the registered refresh listener, which sends the request for the
    	// checked tab.
    	mHandler.postDelayed(new Runnable(){

			@Override
			public void run() {
				mPullToRefreshListView.setRefreshing(true);
			}
        	
        	
        },100);
    }
    /**
     * Ends the refreshing indicator. Both request handlers call it on success and on failure.
     */
    public void onRefreshComplete(){
    	mPullToRefreshListView.onRefreshComplete();
    }

	/**
	 * Walks the cursor forward with moveToNext from its current position, building a MemberBean
	 * for each row and comparing its did. For example, rows with did 5, 8 and 12 and a did of 8
	 * give position 1, and the cursor is moved back to the first row. With no match, or with a
	 * null cursor, the result is -1, and a non-null cursor is left after its last row.
	 */
	public int getSelectPosition(Cursor cursor,int did) {
		int pos = -1;
		
		if (cursor != null) {
			MemberBean bean;
			while (cursor.moveToNext()) {
				bean = new MemberBean(cursor);
				
				if (did == bean.getDid()) {
					pos = cursor.getPosition();
					cursor.moveToFirst();
					break;
				}
			}
		}
		
		return pos;
	}
    @Override
    protected void onResume() {
        super.onResume();
        HealthDayLog.d(TAG, "onResume()");
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The member cursor is closed only here, because the spinner adapter reads it until the
        // activity is destroyed.
        if (mCursorMem != null) {
            mCursorMem.close();
        }
        
    }
    
    /**
     * Builds a paged request from the base JSON for code 139 and posts it to the app server. The
     * list size is captured before the request is sent, and that same count is passed to the
     * parser, so the merge rule matches the state the request was built from. type, did and
     * scrollDirection are final because the response handler reads them.
     */
    public synchronized void alarmListSyncRequest(final int type,final int did,final boolean scrollDirection) {
        HealthDayLog.i(TAG, "alarmListSyncRequest()");
        int count=alarmDataList.size();
        
        JSONObject json;
        String jsonData;
        try {
        	json = HealthDayApplication.getBaseJson(139);
            JSONObject body=new JSONObject();
            body.put("type", type);
            body.put("did", did);
            //保存同步开始时间
            Util.setPrefKeyValue(did+"_WarnSyncStartTime", (new Date()).getTime());
            if(count>0){
                // Newer items: st is the head item's server time in seconds, divided down because
                // servertime is kept in milliseconds; et is empty and d is 1.
                if(scrollDirection){// 最新数据
                	AlarmData alarmData = alarmDataList.get(0);
                	 body.put("st", alarmData.getServertime()/1000);
                     body.put("et", "");
                     body.put("c", 0);
                     body.put("d", 1);
                }else{// 历史数据
                	// Older items: et is the tail item's server time in seconds, and st is one
                	// calendar year earlier. For example, a servertime of 1700000000000 ms gives
                	// et 1700000000 and st about 1668464000.
                	AlarmData alarmData = alarmDataList.get(count-1);
                    body.put("et", alarmData.getServertime()/1000);
                    
                    Calendar cal=Calendar.getInstance();
                    cal.setTimeInMillis(alarmData.getServertime());
                    cal.add(Calendar.YEAR, -1);
                    body.put("st", cal.getTimeInMillis()/1000);
                    body.put("c", 0);
                    body.put("d", 0);
                }
            }else{
            	// Empty list: st is one year before now in seconds and et is empty, so the first
            	// page covers the last year.
            	Calendar cal=Calendar.getInstance();
                body.put("et", "");
                cal.add(Calendar.YEAR, -1);
                body.put("st", cal.getTimeInMillis()/1000);
                body.put("et", "");
                body.put("c", 0);
                body.put("d", 0);
            }
            
                      
            // e and s are the same in every branch of this request; the notice request sends e as
            // 20 instead.
            body.put("e", 15);
            body.put("s", 0);
            json.put("body", body);
            jsonData = json.toString();
            HealthDayLog.i(TAG, "==alarmListSyncRequest=jsonData=>" + jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            
            return;
        }

        StringEntity stringEntity = null;
        try {
        	// The body is encoded as UTF-8 explicitly, so any non-ASCII text in the JSON is sent
        	// intact.
        	stringEntity = new StringEntity(jsonData,HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            
            return;
        }

        HttpUtil.post(this, Util.URI_APP_SERVER,
                stringEntity, "application/json",
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            byte[] responseBody) {
                    	// The refreshing indicator is cleared first, so it stops even when the
                    	// status is non-zero or parsing throws.
                    	onRefreshComplete();
                        HealthDayLog.i(TAG, "==onSuccess====" + new String(responseBody));
                        String data = new String(responseBody);
                        JSONObject jsonObject;
                        JSONArray jsonArray;
                        try {
                            jsonObject = new JSONObject(data);
                            int status = jsonObject.getInt("status");
                            if (status == 0) {
                                jsonObject = jsonObject.getJSONObject("body");
                                // A page for a member that is no longer selected is dropped.
                                if(mSelectMemberBean.getDid()!=did){
                                    return;
                                }
                                // After the member check, the did read from the response body, not
                                // the captured one, is what the parsed items are tagged with.
                                int did =jsonObject.getInt("did");
                                // A missing or null list leaves the current rows unchanged, and
                                // the adapter is not notified.
                                if(jsonObject.has("list")&&!jsonObject.isNull("list")){
                                	jsonArray = jsonObject.getJSONArray("list");
                                	successSyncAlarmList(type,did,jsonArray,scrollDirection,count);
                                }
                            } else {
                                // A non-zero status is shown to the user as the bare number.
                                showToast("" + status);
                            }
                            

                        } catch (JSONException e1) {
                            HealthDayLog.e(TAG, "========e1===" + e1.toString());
                            showToast(e1.toString());
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            byte[] responseBody, Throwable error) {
                        HealthDayLog.i(TAG, "==onFailure====" + error.toString());
                        onRefreshComplete();
                        showToast(R.string.network_connect_error_txt);
                    }
                });
    }
    /**
     * Turns each array element into an AlarmData, converting alerttime and servertime from seconds
     * to milliseconds, and merges it into the shared list. For a pull-down onto a non-empty list
     * each item is inserted at index 0, so a response of a, b, c ends up as c, b, a ahead of the
     * old head. In every other case items are appended in response order. A JSONException stops
     * the loop; the items parsed so far stay in the list, and the adapter is not notified.
     */
    public void successSyncAlarmList(int type,int did,JSONArray jsonArray,boolean scrollDirection,int count){
    	if(jsonArray!=null){
        	try {
            	JSONObject jsonOb;
            	AlarmData alarmData;
                  for (int i = 0; i < jsonArray.length(); i++) {
                  	  jsonOb = jsonArray.getJSONObject(i);
                  	  alarmData = new AlarmData();
                  	  alarmData.setAlertid(jsonOb.getLong("alertid"));
                  	  alarmData.setAlerttime(jsonOb.getLong("alerttime")*1000);
                  	  alarmData.setAlerttype(jsonOb.getInt("alerttype"));
                  	  alarmData.setAlertuin(jsonOb.getString("alertuin"));
                  	  alarmData.setContent(jsonOb.getString("content"));
                  	  alarmData.setContenttype(jsonOb.getInt("contenttype"));
                  	  alarmData.setStaus(jsonOb.getInt("staus"));
                  	  alarmData.setTitle(jsonOb.getString("title"));
                  	  alarmData.setServertime(jsonOb.getLong("servertime")*1000);
                  	  alarmData.setDid(did);
                  	  if(scrollDirection){// 最新数据
                      	if(count>0){
                      		alarmDataList.add(0, alarmData);
                      	}else{
                      		alarmDataList.add(alarmData);
                      	}
                      		
                      }else{// 历史数据
                      	alarmDataList.add(alarmData);
                      }	
                  }
                  mAlarmDataAdapter.notifyDataSetChanged();
              } catch (JSONException e1) {
            	  HealthDayLog.e(TAG, "===successSyncAlarmList error===" + e1.toString());
                  
              }
        }
    }
    
    /**
     * Same request shape as alarmListSyncRequest, but built from base code 301 and paged by each
     * notice's creation time. No sync start time is stored for notices.
     */
    public synchronized void tPushNoticeListSyncRequest(final int type,final int did,final boolean scrollDirection) {
        HealthDayLog.i(TAG, "tPushNoticeListSyncRequest()");
        int count=tPushNoticeList.size();
        
        JSONObject json;
        String jsonData;
        try {
        	json = HealthDayApplication.getBaseJson(301);
            JSONObject body=new JSONObject();
            body.put("type", type);
            body.put("did", did);
            if(count>0){
                if(scrollDirection){// 最新数据
                	TPushNotice tPushNotice = tPushNoticeList.get(0);
                	 // getfCreateTime returns a Date, so getTime() gives milliseconds, and the
                	 // division turns them into seconds for st.
                	 body.put("st", tPushNotice.getfCreateTime().getTime()/1000);
                     body.put("et", "");
                     body.put("c", 0);
                     body.put("d", 1);
                }else{// 历史数据
                	TPushNotice tPushNotice = tPushNoticeList.get(count-1);
                    body.put("et", tPushNotice.getfCreateTime().getTime()/1000);
                    
                    Calendar cal=Calendar.getInstance();
                    cal.setTimeInMillis(tPushNotice.getfCreateTime().getTime());
                    cal.add(Calendar.YEAR, -1);
                    body.put("st", cal.getTimeInMillis()/1000);
                    body.put("c", 0);
                    body.put("d", 0);
                }
            }else{
            	Calendar cal=Calendar.getInstance();
                body.put("et", "");
                cal.add(Calendar.YEAR, -1);
                body.put("st", cal.getTimeInMillis()/1000);
                body.put("et", "");
                body.put("c", 0);
                body.put("d", 0);
            }
            
                      
            body.put("e", 20);
            body.put("s", 0);
            json.put("body", body);
            jsonData = json.toString();
            HealthDayLog.i(TAG, "==tPushNoticeListSyncRequest=jsonData=>" + jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            
            return;
        }

        StringEntity stringEntity = null;
        try {
        	stringEntity = new StringEntity(jsonData,HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            
            return;
        }

        HttpUtil.post(this, Util.URI_APP_SERVER,
                stringEntity, "application/json",
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            byte[] responseBody) {
                    	onRefreshComplete();
                        HealthDayLog.i(TAG, "==onSuccess====" + new String(responseBody));
                        String data = new String(responseBody);
                        JSONObject jsonObject;
                        JSONArray jsonArray;
                        try {
                            jsonObject = new JSONObject(data);
                            int status = jsonObject.getInt("status");
                            if (status == 0) {
                                jsonObject = jsonObject.getJSONObject("body");
                                // A page for a member that is no longer selected is dropped.
                                if(mSelectMemberBean.getDid()!=did){
                                    return;
                                }
                                int did =jsonObject.getInt("did");
                                if(jsonObject.has("list")&&!jsonObject.isNull("list")){
                                	jsonArray = jsonObject.getJSONArray("list");
                                	successSyncTPushNoticeList(type,did,jsonArray,scrollDirection,count);
                                }
                            } else {
                                showToast("" + status);
                            }
                            

                        } catch (JSONException e1) {
                            HealthDayLog.e(TAG, "========e1===" + e1.toString());
                            showToast(e1.toString());
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            byte[] responseBody, Throwable error) {
                        HealthDayLog.i(TAG, "==onFailure====" + error.toString());
                        onRefreshComplete();
                        showToast(R.string.network_connect_error_txt);
                    }
                });
    }
    /**
     * Uses the same merge rule as successSyncAlarmList. createTime arrives in seconds and is
     * multiplied by 1000 before being wrapped in a Date; the next newer or older request divides
     * that value back down.
     */
    public void successSyncTPushNoticeList(int type,int did,JSONArray jsonArray,boolean scrollDirection,int count){
    	if(jsonArray!=null){
        	try {
            	JSONObject jsonOb;
            	TPushNotice noticeHistory ;
                  for (int i = 0; i < jsonArray.length(); i++) {
                  	  jsonOb = jsonArray.getJSONObject(i);
                  	  noticeHistory = new TPushNotice();
                  	  noticeHistory.setfId(jsonOb.getInt("id"));
                  	  noticeHistory.setfType(jsonOb.getInt("type"));
                  	  noticeHistory.setfBody(jsonOb.getString("body"));
                  	  noticeHistory.setfAlertBody(jsonOb.getString("alertBody"));
                  	  noticeHistory.setfStatus(jsonOb.getInt("status"));
                  	  
                  	  noticeHistory.setfAlertTitle(jsonOb.getString("alertTitle"));
                  	  noticeHistory.setfCreateTime(new Date(jsonOb.getLong("createTime")*1000));
                  	  noticeHistory.setfDid(did);
                  	  
                  	  if(scrollDirection){// 最新数据
                      	if(count>0){
                      		tPushNoticeList.add(0, noticeHistory);
                      	}else{
                      		tPushNoticeList.add(noticeHistory);
                      	}
                      		
                      }else{// 历史数据
                      	tPushNoticeList.add(noticeHistory);
                      }	
                  }
                  mPushNoticeAdapter.notifyDataSetChanged();
              } catch (JSONException e1) {
            	  HealthDayLog.e(TAG, "===successSyncTPushNoticeList error===" + e1.toString());
                  
              }
        }
    }
    
    
    /**
     * Asks before declining. OK calls doAgreeBind with status -1 and the same tag, and Cancel only
     * closes the dialog.
     */
    public void showDelDeviceDialog(final String tag) {
        
        new AlertDialog.Builder(PushMsgListActivity.this)
                .setIcon(R.drawable.user_image_h)
                .setMessage("取消绑定")
                .setPositiveButton(
                        android.R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {

                                doAgreeBind(-1, tag);
                            }

                        })
                .setNegativeButton(
                        android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                            	
                            }
                        }).create().show();
        
        
        
    }
    
    /**
     * Builds the reply from the base JSON for code 171, overwriting its status with the given
     * value: 0 from the confirm button, or -1 from the dialog. tag must be a JSON string whose
     * body object holds integer did and userid fields; if it doesn't, the JSONException is logged
     * and nothing is sent.
     */
    private void doAgreeBind(int status, String tag) {
        HealthDayLog.i(TAG, "==tag===" + tag);
        JSONObject json;
        String jsonData;
        try {
            json = HealthDayApplication.getBaseJson(171);
            // Removing and then putting replaces any status that getBaseJson had already set.
            json.remove("status");
            json.put("status", status);
            JSONObject body = new JSONObject(tag);
            body = body.getJSONObject("body");
            int did = body.getInt("did");
            int userid = body.getInt("userid");
            JSONObject resBody = new JSONObject();
            resBody.put("did", did);
            resBody.put("userid", userid);
            json.put("body", resBody);
            jsonData = json.toString();
            HealthDayLog.i(TAG, "doAgreeBind jsonData=" + jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            
            return;
        }

        StringEntity stringEntity = null;
        try {
        	stringEntity = new StringEntity(jsonData,HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            
            return;
        }

        HttpUtil.post(this, Util.URI_APP_SERVER,
                stringEntity, "application/json",
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            byte[] responseBody) {
                        JSONObject obj;
                        try {
                            String back = new String(responseBody);
                            obj = new JSONObject(back);
                            HealthDayLog.i(TAG, "doAgreeBind=onSuccess=" + back);
                            // The reply's status is only read, to check that it is present, and
                            // its value is not acted on. A missing field or invalid JSON shows the
                            // parsing-error toast.
                            obj.getInt("status");
                        } catch (Exception e) {
                            HealthDayLog.e(TAG, e.toString());
                            showToast(getString(R.string.data_parsing_exception));
                        }
                        
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            byte[] responseBody, Throwable error) {
                        HealthDayLog.e(TAG, error.toString());
                        
                        showToast(getString(R.string.network_connect_error_txt));
                    }

                });
    }
    
    /**
     * Binds PushMsg rows from a cursor into the same item layout the list adapters use. Its
     * buttons carry the raw message body as their tag, for doAgreeBind to parse.
     */
    class TaskCursorAdapter extends CursorAdapter {

        HealthControl hc = HealthControl.getInstance();
        
        public TaskCursorAdapter(Context context, Cursor c) {
            super(context, c);
            
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
        	RelativeLayout item_layout = (RelativeLayout) view.findViewById(R.id.rl_item_layout);
        	TextView title = (TextView) view.findViewById(R.id.title);
        	TextView body = (TextView) view.findViewById(R.id.body);
        	TextView pTextView = (TextView) view.findViewById(R.id.datetime);
        	LinearLayout ll_btn_layout = (LinearLayout) view.findViewById(R.id.ll_btn_layout);
        	TextView taskProcess = (TextView) view.findViewById(R.id.device_set);
        	TextView taskDel = (TextView) view.findViewById(R.id.device_delete);
        	PushMsg msg = new PushMsg(cursor);
        	title.setText(msg.getTitle());
        	body.setText(msg.getBody());
        	pTextView.setText(Util.formatDateTime (msg.getComeTime(), "yyyy-MM-dd HH:mm:ss"));
        	// 绑定确认消息显示确认/取消按钮
        	if(msg.getSubcmd()==45){
        		ll_btn_layout.setVisibility(View.VISIBLE);
        		// The tag is the message's raw body string, which SetOnClickListener and
        		// DelOnClickListener read back with getTag.
        		taskProcess.setTag(msg.getComeBody());
        		taskProcess.setOnClickListener(new SetOnClickListener());
        		taskProcess.setText("确认");
        		taskDel.setTag(msg.getComeBody());
        		taskDel.setOnClickListener(new DelOnClickListener());
        		taskDel.setText("取消");
        	}else{
        		// The buttons are hidden for other messages because a recycled view may still show
        		// buttons from an earlier bind.
        		ll_btn_layout.setVisibility(View.GONE);
        	}
        }
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            
            View view = mFactory.inflate(R.layout.pushmsg_item_layout, parent, false);
           
            return view;
        }
    }

    
    
    /**
     * Confirm button: sends the agreement with status 0 right away, without a dialog.
     */
    class SetOnClickListener implements OnClickListener {

        
        @Override
        public void onClick(View v) {
            
            String jsonTag = (String) v.getTag();
            
            doAgreeBind(0, jsonTag);
        }
    }
    
    /**
     * Decline button: goes through showDelDeviceDialog, so status -1 is sent only after the user
     * confirms.
     */
    class DelOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            String jsonTag = (String) v.getTag();
            showDelDeviceDialog(jsonTag);
        }
    }
    
    /**
     * Adapter over the list it is given. The activity passes alarmDataList itself, so rows added
     * by successSyncAlarmList appear after the next notifyDataSetChanged. Its field shadows the
     * activity's field of the same name.
     */
    class AlarmDataAdapter extends BaseAdapter{
    	List<AlarmData> alarmDataList;
    	
    	public AlarmDataAdapter (List<AlarmData> alarmDataListTemp){
    		alarmDataList = alarmDataListTemp;
        	
        }
    	
		@Override
		public int getCount() {
			return alarmDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return alarmDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, so an item's id changes whenever items are inserted at the
			// head.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A view passed back by the list is reused, and the item layout is inflated only when
			// there is none.
			if (convertView == null) {
	    		convertView = mFactory.inflate(R.layout.pushmsg_item_layout, parent, false);
	    	}
			RelativeLayout item_layout = (RelativeLayout) convertView.findViewById(R.id.rl_item_layout);
        	TextView title = (TextView) convertView.findViewById(R.id.title);
        	TextView body = (TextView) convertView.findViewById(R.id.body);
        	TextView pTextView = (TextView) convertView.findViewById(R.id.datetime);
        	LinearLayout ll_btn_layout = (LinearLayout) convertView.findViewById(R.id.ll_btn_layout);
        	TextView taskProcess = (TextView) convertView.findViewById(R.id.device_set);
        	TextView taskDel = (TextView) convertView.findViewById(R.id.device_delete);
        	// The button row is always hidden for alert rows, including on recycled views that
        	// showed it before.
        	ll_btn_layout.setVisibility(View.GONE);
        	AlarmData data = alarmDataList.get(position);
        	title.setText(data.getTitle());
        	body.setText(data.getContent());
        	// The row shows alerttime, while paging uses servertime; both are in milliseconds
        	// after parsing.
        	pTextView.setText(Util.formatDateTime (data.getAlerttime(), "yyyy-MM-dd HH:mm:ss"));
	    	return convertView;
		}
    }
    
    
    /**
     * Works like AlarmDataAdapter but over TPushNotice, showing the alert title, the alert body
     * and the creation time.
     */
    class PushNoticeAdapter extends BaseAdapter{
    	List<TPushNotice> tPushNoticeList;
    	
    	public PushNoticeAdapter (List<TPushNotice> tPushNoticeListTemp){
    		tPushNoticeList = tPushNoticeListTemp;
        	
        }
    	
		@Override
		public int getCount() {
			return tPushNoticeList.size();
		}

		@Override
		public Object getItem(int position) {
			return tPushNoticeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
	    		convertView = mFactory.inflate(R.layout.pushmsg_item_layout, parent, false);
	    	}
			RelativeLayout item_layout = (RelativeLayout) convertView.findViewById(R.id.rl_item_layout);
        	TextView title = (TextView) convertView.findViewById(R.id.title);
        	TextView body = (TextView) convertView.findViewById(R.id.body);
        	TextView pTextView = (TextView) convertView.findViewById(R.id.datetime);
        	LinearLayout ll_btn_layout = (LinearLayout) convertView.findViewById(R.id.ll_btn_layout);
        	TextView taskProcess = (TextView) convertView.findViewById(R.id.device_set);
        	TextView taskDel = (TextView) convertView.findViewById(R.id.device_delete);
        	ll_btn_layout.setVisibility(View.GONE);
        	TPushNotice data = tPushNoticeList.get(position);
        	title.setText(data.getfAlertTitle());
        	body.setText(data.getfAlertBody());
        	pTextView.setText(Util.formatDateTime (data.getfCreateTime(), "yyyy-MM-dd HH:mm:ss"));
	    	return convertView;
		}
    }
    
    /**
     * Spinner adapter over the member cursor. The root of the layout that newView inflates must be
     * a TextView, because bindView casts the whole view to one.
     */
    class CursorSpinnerAdapter extends CursorAdapter {
        

        public CursorSpinnerAdapter(Context context, Cursor c) {
            super(context, c);
            
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
        	
        	MemberBean bean = new MemberBean(cursor);
            TextView pTextView = (TextView) view;
            pTextView.setText(bean.getName());

        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = mFactory.inflate(R.layout.ab_spinner_layout, parent,
                    false);
            return view;
        }
    }

	/**
	 * Row taps are registered in onCreate but do nothing here.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
}
