/*
 * Shows one device's weekly health reports as a pull-to-refresh list, loads them from the app
 * server, and lets the user switch that device's weekly reminder on or off. The device comes from
 * a WSettings object, given at construction or through updateWSetting. When settings are present,
 * resuming starts an automatic refresh. weeklySyncRequest posts a query through HttpUtil, and
 * successSyncWeekly merges the reply into weeklyList, which is the same list object TaskAdapter
 * draws, so each change is followed by notifyDataSetChanged. The request code treats index 0 as
 * the newest report and the last index as the oldest.
 */
package com.teldatix.guardiancloud.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.WeeklyReportActivity;
import com.teldatix.guardiancloud.bean.WSettings;
import com.teldatix.guardiancloud.bean.WeeklyBean;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeeklyFragment extends BaseFragment implements OnItemClickListener{
    private static final String TAG = "DataFragment";
    private CheckBox mWeeklyCheck;
    
    List<WeeklyBean> weeklyList;
    /**
     * Stays null when the fragment is built with the no-argument constructor; then the check box
     * is disabled and no request is sent.
     */
    WSettings mWSettings = null;
    private LayoutInflater mFactory;
    TaskAdapter mTaskAdapter;
    PullToRefreshListView mPullToRefreshListView;
    
    public WeeklyFragment(){
    }
    
    /**
     * Android recreates fragments only through the public no-argument constructor, so settings
     * passed here are not restored after recreation and must be supplied again through
     * updateWSetting.
     */
    @SuppressLint("ValidFragment")
    public WeeklyFragment(WSettings mWSettings){
        this.mWSettings = mWSettings;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weekly, null);
        mFactory = LayoutInflater.from(getActivity());
        mWeeklyCheck = (CheckBox) view.findViewById(R.id.health_weekly_check);
        // The box has already toggled when this runs, so its new state is what gets sent; the
        // reply handlers in setWeeklyAlarm either keep it or put it back.
        mWeeklyCheck.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                if(mWSettings != null){
                    setWeeklyAlarm(mWSettings.getDid(), mWeeklyCheck.isChecked());
                }
            }
        });
        
        // Created only here, so weeklyList is null until the view exists, which updateWSetting
        // checks for.
        weeklyList = new ArrayList<WeeklyBean>();
        mFactory = LayoutInflater.from(getActivity());
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.health_listview);
        mPullToRefreshListView.setVerticalScrollBarEnabled(true);
        mPullToRefreshListView.setOnItemClickListener(this);
        mTaskAdapter = new TaskAdapter(weeklyList);
        mPullToRefreshListView.setAdapter(mTaskAdapter);
        // BOTH enables pulling from the top and from the bottom; the listener below maps these to
        // the down and up branches of weeklySyncRequest.
        mPullToRefreshListView.setMode(Mode.BOTH);
        // The same three labels are set on the top layout (true, false) and on the bottom layout
        // (false, true).
        mPullToRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.pull_down_loading_pull_label));
        mPullToRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(getString(R.string.pull_to_loading_loading_label));
        mPullToRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel(getString(R.string.pull_to_loading_release_label));

        mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_down_loading_pull_label));
        mPullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.pull_to_loading_loading_label));
        mPullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.pull_to_loading_release_label));

        mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    if(mWSettings != null){
                        weeklySyncRequest(mWSettings.getDid(), true);
                    }
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    if(mWSettings != null){
                        weeklySyncRequest(mWSettings.getDid(), false);
                    }
                }
            });
        // autoRefresh and setWeeklyAlarm both post to mHandler, so neither may run before this
        // assignment.
        mHandler = new MyHandler(getActivity());
        return view;
    }

    public void autoRefresh(){
        // Run through mHandler after 100 ms; setRefreshing(true) puts the list into its refreshing
        // state.
        mHandler.postDelayed(new Runnable(){
            @Override
            public void run() {
                mPullToRefreshListView.setRefreshing(true);
            }
            
        }, 100);
    }
    
    /**
     * Called from both HTTP callbacks, so the pull indicator stops whether the request succeeds or
     * fails.
     */
    public void onRefreshComplete(){
        mPullToRefreshListView.onRefreshComplete();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HealthDayLog.i(TAG,"onCreate ======>");
    }
    
    @SuppressLint("DefaultLocale")
    public void weeklySyncRequest(final int did,final boolean down){
        // Captured before the request; successSyncWeekly uses this value, not the list's size at
        // reply time, to decide where new reports go.
        final int listCount = weeklyList.size();
        
        String jsonData;
        try {
            JSONObject jObj = HealthDayApplication.getBaseJson(62);
            JSONObject body = new JSONObject();
            body.put("did", did);
            // Builds the query window in seconds. Down with data: st is one day past the newest
            // report, so a querySaveDate of 1,700,000,000,000 ms gives 1,700,000,000 + 86,400 =
            // 1,700,086,400, and et is empty. Up: et is the oldest report's time and st is one
            // year before it. Empty list: st is one year before now and et is empty.
            if (listCount > 0) {
                if (down) {// down
                    body.put("st", (weeklyList.get(0).querySaveDate() / 1000) + 86400);// 最后时间（秒数）+1天
                    body.put("et", "");
                    body.put("c", 0);
                    body.put("d", 1);
                } else {// up
                    WeeklyBean ws = weeklyList.get(listCount - 1);
                    body.put("et", ws.querySaveDate() / 1000);
                    Calendar c1 = Calendar.getInstance();
                    c1.setTimeInMillis(ws.querySaveDate());
                    // Subtracts a calendar year, not a fixed count of seconds, so st falls on the
                    // same calendar day one year earlier.
                    c1.add(Calendar.YEAR, -1);
                    body.put("st", c1.getTimeInMillis() / 1000);
                    body.put("c", 0);
                    body.put("d", 0);
                }
            }else{
                Calendar c1 = Calendar.getInstance();
                body.put("et", "");
                c1.add(Calendar.YEAR, -1);// 一年前
                body.put("st", c1.getTimeInMillis() / 1000);
                body.put("et", "");
                body.put("c", 0);
                body.put("d", 0);
            }
            // e and s carry the same values in every query.
            body.put("e", 10);
            body.put("s", "");
            jObj.put("body", body);
            jsonData = jObj.toString();
            HealthDayLog.i(TAG, "==weeklySyncRequest=jsonData=>"+jsonData); 
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        StringEntity stringEntity;
        try {
            stringEntity = new StringEntity(jsonData, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        // did, down and listCount are final so the reply callbacks can use the values the request
        // was built from.
        HttpUtil.post(getActivity(), Util.URI_APP_SERVER, stringEntity, "application/json",
                      new AsyncHttpResponseHandler() {
                          @Override
                          public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                              onRefreshComplete();
                              // An empty reply only stops the refresh indicator; nothing is
                              // parsed.
                              if (responseBody.length > 0) {
                                  String value = new String(responseBody);
                                  HealthDayLog.i(TAG, "==onSuccess===="+value);
                                  try {
                                      JSONObject jsonObject = new JSONObject(value);
                                      int status = jsonObject.getInt("status");
                                      if (status == 0) {
                                          JSONObject body = jsonObject.optJSONObject("body");
                                          // A successful reply with no list, or with a null list,
                                          // leaves weeklyList unchanged.
                                          if( body == null || !body.has("list") || body.isNull("list") ) return;
                                          final JSONArray list = body.getJSONArray("list");
                                          successSyncWeekly(did, list, down, listCount);
                                      }else{
                                          // Any non-zero status goes to handleStatus and the list
                                          // stays as it is.
                                          handleStatus(status);
                                      }
                                  } catch (Exception e) {
                                      HealthDayLog.e(TAG,e.toString());
                                      showToast(R.string.data_parsing_exception);
                                  }
                              }
                          }

                          @Override
                          public void onFailure(int statusCode,
                                  Header[] headers, byte[] responseBody,
                                  Throwable error) {
                              HealthDayLog.i(TAG, "==onFailure===="+error.toString());
                              onRefreshComplete();
                          }
                      });
    }
    
    /**
     * Converts each JSON element to a WeeklyBean with fastjson, records its report address through
     * HealthControl, merges it into weeklyList, and redraws once after the loop. A JSONException
     * stops the loop; reports merged before it stay in the list, but no redraw follows.
     */
    public void successSyncWeekly(int did, JSONArray list, boolean down ,int listCount){
        if(list == null) return;
        try {
            for (int i = 0; i < list.length(); i++) {
                JSONObject json = list.getJSONObject(i);
                String strResult = json.toString();
                WeeklyBean weeklyBean = JSON.parseObject(strResult,WeeklyBean.class);
                HealthDayLog.i(TAG, "week="+weeklyBean.getWeek()+", year="+weeklyBean.getYear());
                if (weeklyBean == null) continue;
                // kept for the weekly reminder, which opens the latest
                HealthControl.getInstance().addWeeklyReport(did, weeklyBean.querySaveDate(), reportUri(did, weeklyBean));
                
                // Down with existing data inserts each item at index 0, so the reply's order ends
                // up reversed at the top: a reply [A, B] gives [B, A, old...]. Down into an empty
                // list appends in reply order.
                if (down) {// down
                    if(listCount > 0){
                        weeklyList.add(0, weeklyBean);
                    }else{
                        weeklyList.add(weeklyBean);
                    }
                } else {// up
                    // Up appends, dropping a report only when its year and week both equal those
                    // of the current last element; duplicates further back are not checked.
                    if (weeklyList.size() > 0) {
                        WeeklyBean last = weeklyList.get(weeklyList.size() - 1);
                        // 如果最后是相同的，就舍弃
                        if ((last.getYear() != weeklyBean.getYear()) || (last.getWeek() != weeklyBean.getWeek())) {
                            weeklyList.add(weeklyBean);
                        }
                    } else {
                        weeklyList.add(weeklyBean);
                    }
                }
            }
            mTaskAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            HealthDayLog.e(TAG, "===successSyncWeekly error==="+e.toString());

        }

    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Clearing first means the next request takes the empty-list branch of weeklySyncRequest and
     * asks for the past year for the new device.
     */
    public void updateWSetting(WSettings ws) {
        this.mWSettings = ws;
        //clear all list items
        if (weeklyList != null) {
            weeklyList.clear();
            mTaskAdapter.notifyDataSetChanged();
        }
        // While hidden, the list is only cleared; onResume later calls updateWeekly to reload.
        if (!isVisible()) return;
        
        updateWeekly();
    }
    
    @Override
    public void onResume() {
        HealthDayLog.d(TAG, "-->onResume");
        super.onResume();
        updateWeekly();
    }
    
    /**
     * Disables the check box when there is no device; otherwise it shows the stored weekly setting
     * and starts autoRefresh.
     */
    private void updateWeekly(){
        if(mWSettings != null){
            mWeeklyCheck.setEnabled(true);
            mWeeklyCheck.setChecked(mWSettings.isWeeklyEnable());
            autoRefresh();
        }else{
            mWeeklyCheck.setEnabled(false);
        }
    }
    
    /**
     * Called only from setWeeklyAlarm's callbacks, which run only when mWSettings was non-null, to
     * put the box back to the stored value.
     */
    private void updateWeeklyAlarm(){
        mWeeklyCheck.setChecked(mWSettings.isWeeklyEnable());
    }
    
    @Override
    public void onItemClick(AdapterView parent, View v, int pos, long id) {
        Log.d(TAG, "onItemClick, id is " + id);
        // Indexes by id, which TaskAdapter.getItemId sets to the adapter position, rather than by
        // pos.
        WeeklyBean wb = weeklyList.get((int) id);
        Intent intent = new Intent();
        intent.setClass(getActivity(), WeeklyReportActivity.class);
        // The report page is passed as the intent's data, with type text/html, for
        // WeeklyReportActivity.
        intent.setDataAndType(Uri.parse(reportUri(mWSettings.getDid(), wb)), "text/html");
        startActivity(intent);
    }
    
    /**
     * Builds the report address from the device id and the save date in milliseconds, while the
     * request bodies use seconds. successSyncWeekly stores the same string and onItemClick opens
     * it.
     */
    private static String reportUri(int did, WeeklyBean wb) {
        return "http://manage.example/health/apk/week/html/health.html?did="+did+"&st="+wb.querySaveDate();
    }
    
    private void setWeeklyAlarm(final int did,final boolean isCheck){
        String jsonData;
        try {
            JSONObject mBaseJson = HealthDayApplication.getBaseJson(109);
            JSONObject body = new JSONObject();
            body.put("did", did);
            body.put("cmd", 105);
            // alarm is read from the check box when the body is built; isCheck, captured at the
            // click, is the value stored on success.
            body.put("alarm", mWeeklyCheck.isChecked() ? 1 : 0);// 开启1，关闭0
            mBaseJson.put("body", body);
            jsonData = mBaseJson.toString();
            HealthDayLog.i(TAG, "setHrAlarm jsonData="+jsonData); 
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        StringEntity stringEntity;
        try {
            stringEntity = new StringEntity(jsonData, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        // Message 1 is sent after 800 ms, and each callback below sends message 2; MyHandler
        // handles both.
        mHandler.sendEmptyMessageDelayed(1, 800);
        HttpUtil.post(getActivity(), Util.URI_APP_SERVER, stringEntity, "application/json",
          new AsyncHttpResponseHandler() {
              @Override
              public void onSuccess(int statusCode, Header[] headers,
                      byte[] responseBody) {
                  mHandler.sendEmptyMessage(2);
                  if (responseBody.length > 0) {
                      String value = new String(responseBody);
                      HealthDayLog.i(TAG, "==setWeeklyAlarm == onSuccess===="+value);
                      try {
                          JSONObject jsonObject = new JSONObject(value);
                          int status = jsonObject.getInt("status");
                          // The new state is written to mWSettings and saved through HealthControl
                          // only on status 0; any other status puts the box back to the old
                          // setting.
                          if (status == 0) {// 成功
                              mWSettings.setWeeklyAlarm(isCheck ? 1 : 0);
                              HealthControl.getInstance().updateWSettingsByWS(mWSettings);
                              showToast(R.string.set_success);
                          }else{
                              updateWeeklyAlarm();
                              showToast(R.string.set_fail);
                          }
                      } catch (Exception e) {
                          HealthDayLog.e(TAG, e.toString());
                          showToast(R.string.data_parsing_exception);
                      }
                  }
              }

              @Override
              public void onFailure(int statusCode, Header[] headers,
                      byte[] responseBody, Throwable error) {
                  HealthDayLog.i(TAG, "=setWeeklyAlarm=onFailure===="); 
                  mHandler.sendEmptyMessage(2);
                  // A network failure also puts the box back, but shows no toast.
                  updateWeeklyAlarm();
              }
          });
    }
    /**
     * Holds the fragment's list by reference, so any change the fragment makes appears after
     * notifyDataSetChanged.
     */
    class TaskAdapter extends BaseAdapter {
        List<WeeklyBean> weeklyList;
        public TaskAdapter(List<WeeklyBean> weeklyList) {
            this.weeklyList = weeklyList;
        }

        @Override
        public int getCount() {
            return weeklyList.size();
        }

        @Override
        public Object getItem(int position) {
            return weeklyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id equals the position, which onItemClick depends on.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused when convertView is given, so every field shown must be set on each
            // call; only the date is set here.
            if(convertView == null){
                convertView = mFactory.inflate(R.layout.daily_listview_item_layout,parent,false);
            }
            WeeklyBean wb = weeklyList.get(position);
            TextView mTime = ((TextView)convertView.findViewById(R.id.health_data_item_date));
            TextView mStepNum = ((TextView)convertView.findViewById(R.id.health_data_item_data));
            mTime.setText(Util.formatDate(getActivity(), wb.querySaveDate()));
            return convertView;
        }
    }
}
