/*
 * Shows alarm-handling records and journal posts as two tabs over one pull-to-refresh list, and
 * lets the user rate a handling, like a journal post or open it. Checking a tab's radio button
 * puts a new adapter on the list and starts a refresh. The refresh listener then calls
 * alarmCommentsSync or journalSync, which post a time-window request to the app server and pass
 * the returned array to successSyncAlarmComment or successSyncJournal. Those add items to
 * alarmCommentList or journalList, the same list objects the adapters read, and notify the
 * adapter. Rating and liking also post to the server and, on status 0, change the matching item in
 * place.
 */
package com.teldatix.guardiancloud.envoy.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HomeActivity;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.ShowPhotoActivity;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.bean.MemberBean;
import com.teldatix.guardiancloud.envoy.AlarmComment;
import com.teldatix.guardiancloud.envoy.EnvoyServiceActivity;
import com.teldatix.guardiancloud.envoy.Journal;
import com.teldatix.guardiancloud.envoy.JournalComment;
import com.teldatix.guardiancloud.envoy.JournalDetailsActivity;
import com.teldatix.guardiancloud.envoy.JournalEditActivity;
import com.teldatix.guardiancloud.fragment.BaseFragment;
import com.teldatix.guardiancloud.util.ImageUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the list's item-click listener; buttons inside rows are handled by listeners
 * owned by the two adapters.
 */
public class ActionRecordFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private static final String TAG = "ActionRecordFragment";
	/**
	 * Sent as the type field when rating an alarm handling; TYPE_JOURNAL is sent when liking a
	 * journal post.
	 */
	private static final int TYPE_ALARM_HANDLE = 2;
	private static final int TYPE_JOURNAL = 3;
	/**
	 * Badges for new items on each tab. They start visible when HomeActivity's counters are above
	 * zero and are hidden after a first pull-down on an empty list succeeds.
	 */
	View tip_alarm_handle;
    View tip_journal;
    AlarmCommentAdapter mAlarmCommentAdapter;
    /**
     * The adapter built for the alarm tab keeps this same list object, so adding here and then
     * calling notifyDataSetChanged is how new rows appear. Switching tabs and resuming do not
     * clear it.
     */
    List<AlarmComment> alarmCommentList;
    RadioButton mAlarmHandleRB;
    PullToRefreshListView mPullToRefreshListView;
    JournalAdapter mJournalAdapter;
    /**
     * Shared with JournalAdapter the same way; onResume empties it, so the journal tab reloads
     * from the start after every resume.
     */
    List<Journal> journalList;
    RadioButton mJournalRB;
    
    /**
     * Taken from the activity in onCreateView and used for row layouts and dialog views, so
     * adapters and dialogs can only be built after the view exists.
     */
    private LayoutInflater mFactory;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.envoy_service_list_layout, null);
		
		mFactory = LayoutInflater.from(this.getActivity());
		// Assigned before anything can post to it: autoRefresh and the request methods all send
		// through mHandler.
		mHandler = new MyHandler(getActivity());
		
		mAlarmHandleRB = (RadioButton) view.findViewById(R.id.radiobtn_tab_1);
		// When its button becomes checked, each tab builds a new adapter over its existing list,
		// starts a refresh, and unchecks the other button. The pull callbacks test mAlarmHandleRB
		// and onItemClick tests mJournalRB, so exactly one must read as checked. Events where the
		// button becomes unchecked are ignored.
		mAlarmHandleRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.i("test", "===mAlarmHandleRB==" + isChecked);
				if(isChecked == true){
					mAlarmCommentAdapter = new AlarmCommentAdapter(alarmCommentList);
					mPullToRefreshListView.setAdapter(mAlarmCommentAdapter);
					autoRefresh();
					
					mJournalRB.setChecked(false);
				}
			}
		});
		tip_alarm_handle = view.findViewById(R.id.tip_alarm_handle);
		// Read once when the view is built; later changes to the counter do not show until the
		// view is rebuilt or a sync hides the badge.
		if(HomeActivity.NEW_ALARM_HANDLE > 0){
			tip_alarm_handle.setVisibility(View.VISIBLE);
		}else{
			tip_alarm_handle.setVisibility(View.GONE);
		}
		
		mJournalRB = (RadioButton) view.findViewById(R.id.radiobtn_tab_2);
		mJournalRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.i("test", "===mJournalRB==" + isChecked);
				if(isChecked == true){
					mJournalAdapter = new JournalAdapter(journalList);
					mPullToRefreshListView.setAdapter(mJournalAdapter);
					autoRefresh();
					
					mAlarmHandleRB.setChecked(false);
				}
			}
		});

		tip_journal = view.findViewById(R.id.tip_journal);
		// The journal badge counts both new posts and new comments; either one above zero shows
		// it.
		if((HomeActivity.NEW_JOURNAL + HomeActivity.NEW_JOURNAL_COMMEN) > 0){
			tip_journal.setVisibility(View.VISIBLE);
		}else{
			tip_journal.setVisibility(View.GONE);
		}
		
		//alarmCommentsList
		alarmCommentList = new ArrayList<AlarmComment>();
		
		//journalList
		journalList = new ArrayList<Journal>();
		
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.service_listview);
		mPullToRefreshListView.setVerticalScrollBarEnabled(true);
		mPullToRefreshListView.setOnCreateContextMenuListener(this);
		mPullToRefreshListView.setOnItemClickListener(this);
		// BOTH enables pull-down, which asks for items newer than the first row, and pull-up,
		// which asks for items older than the last row.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		
		// Labels for the header and footer loading layouts.
		mPullToRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.pull_down_loading_pull_label));
		mPullToRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(getString(R.string.pull_to_loading_loading_label));
		mPullToRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel(getString(R.string.pull_to_loading_release_label));

		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_down_loading_pull_label));
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.pull_to_loading_loading_label));
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.pull_to_loading_release_label));

		// Routes each gesture to the sync for the checked tab. A false value of mAlarmHandleRB is
		// taken to mean the journal tab, with no separate check of mJournalRB.
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.i("test", "===onPullDownToRefresh====mAlarmHandleRB.isChecked()=" + mAlarmHandleRB.isChecked());
				if(mAlarmHandleRB.isChecked()){
					alarmCommentsSync(true);
				}else{
					journalSync(true);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.i("test", "===onPullUpToRefresh====mAlarmHandleRB.isChecked()=" + mAlarmHandleRB.isChecked());
				if(mAlarmHandleRB.isChecked()){
					alarmCommentsSync(false);
				}else{
					journalSync(false);
				}
			}
		});
		
		// Fires the alarm tab's listener, which creates the first adapter and schedules a refresh.
		// It runs last because that listener uses mPullToRefreshListView and alarmCommentList,
		// both assigned above.
		mAlarmHandleRB.setChecked(true);
		
		return view;
	}

	/**
	 * Puts the list into its refreshing state 100 ms later on mHandler's thread. Through the
	 * refresh listener, this starts a pull-down sync for the checked tab, the same as a user
	 * gesture.
	 */
	public void autoRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshListView.setRefreshing(true);
			}
		}, 100);
	}

	/**
	 * Stops the loading indicator. Both sync callbacks call it on success and on failure.
	 */
	public void onRefreshComplete() {
		mPullToRefreshListView.onRefreshComplete();
	}
	
	/**
	 * Builds a request bounded by st and et, in epoch seconds, from the current contents of
	 * alarmCommentList, posts it, and merges the reply. There are three cases: empty list,
	 * pull-down with rows present, and pull-up with rows present. The synchronized lock covers
	 * only building and sending; the reply is handled later in the callback.
	 */
	public synchronized void alarmCommentsSync(final boolean fromDown){
		HealthDayLog.i(TAG, "alarmCommentsSync()");
		
		// Captured before the request so the callback decides prepend or append, and whether to
		// clear the badge, from the list size at the time of the request.
		final int listCount =  alarmCommentList.size();
		// 创建Json数据对象
		String jsonData;
		try {
			JSONObject headJSON = HealthDayApplication.getBaseJson(85);
			JSONObject bodyJSON = new JSONObject();
			Calendar mycal = Calendar.getInstance();
			// With rows present, pull-down sends the first row's savedate as st with an empty et
			// and d=1. This asks for items after the newest known one, since new items are
			// prepended at index 0.
			if(listCount > 0){
				if(fromDown){
					bodyJSON.put("st", alarmCommentList.get(0).getSavedate());
					bodyJSON.put("et", "");
					bodyJSON.put("c", 0);
					bodyJSON.put("d", 1);
				}else{
					// Pull-up asks for the year before the last row. For example, a savedate of
					// 1,700,000,000 gives et=1,700,000,000 and st one calendar year earlier, which
					// is 31,536,000 seconds less (1,668,464,000) when no leap day falls between.
					AlarmComment lastAlarmComment = alarmCommentList.get(listCount - 1);
					
					bodyJSON.put("et", lastAlarmComment.getSavedate());
					
					Calendar savedcal = Calendar.getInstance();
					// savedate is stored in seconds, so it is scaled to milliseconds for Calendar
					// and divided back by 1000 when sent.
					savedcal.setTimeInMillis(lastAlarmComment.getSavedate() * 1000L);
					savedcal.add(Calendar.YEAR, -1);
					
					bodyJSON.put("st", savedcal.getTimeInMillis() / 1000);
					bodyJSON.put("c", 0);
					bodyJSON.put("d", 0);
				}
			}else{
				// With an empty list, both directions use the same window: from one year before
				// now, with an open et and d=0.
				bodyJSON.put("et", "");
				mycal.add(Calendar.YEAR, -1);
				bodyJSON.put("st", mycal.getTimeInMillis() / 1000);
				
				bodyJSON.put("et", "");
				bodyJSON.put("c", 0);
				bodyJSON.put("d", 0);
			}
			bodyJSON.put("e", 10);
			bodyJSON.put("s", "");
			headJSON.put("body", bodyJSON);
			
			jsonData = headJSON.toString();
			HealthDayLog.i(TAG, "==alarmCommentsSync=jsonData=>" + jsonData);
		} catch (JSONException e1) {
			HealthDayLog.e(TAG, "==make json data error==>" + e1.toString());
			return;
		}
		
		StringEntity body;
		try {
			body = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e1) {
			HealthDayLog.e(TAG, "==make StringEntity error==>" + e1.toString());
			return;
		}
		HealthDayLog.i(TAG, "==alarmCommentsSync==post======>");
		// The callbacks run after this method has returned. They use the listCount and fromDown
		// values captured above, not the fields' current values.
		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, body, "application/json",  new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] result){
					
				// Called before the body is inspected, so the indicator stops even for an empty
				// body or a parse error.
				onRefreshComplete();
				String json;
				if(result.length > 0){
					json = new String(result);
					HealthDayLog.i(TAG, "==alarmCommentsSync==onSuccess===="  + json);
					
					try {
						JSONObject resultJSON = new JSONObject(json);
						
						int status = resultJSON.getInt("status");
						// Only status 0 is treated as success. Any other status, or a missing body
						// or list key, leaves the list unchanged without telling the user.
						if(status == 0){
							JSONObject bodyJSon = resultJSON.getJSONObject("body");

							if(bodyJSon.has("list") && !bodyJSon.isNull("list")){
								JSONArray jsonArray = bodyJSon.getJSONArray("list");
								successSyncAlarmComment(jsonArray, listCount, fromDown);
							} 

							// Only the first pull-down onto an empty list counts as having seen
							// everything. It zeroes HomeActivity's counter, stores the current
							// time in milliseconds under alarm_handle_time, and hides the badge,
							// even if the server returned no items.
							if((fromDown == true)&&(listCount == 0)){
								HomeActivity.NEW_ALARM_HANDLE = 0;
								Util.setPrefKeyValue("alarm_handle_time", new Date().getTime());
								
								tip_alarm_handle.setVisibility(View.GONE);
							}
						}
					} catch (JSONException e1) {
						HealthDayLog.e(TAG, "========e1===" + e1.toString());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] result, Throwable error) {
				HealthDayLog.i(TAG, "==onFailure===="  + error.toString());
				onRefreshComplete();
			}
		});		
	}
	
	/**
	 * Parses the array into AlarmComment objects with fastjson and merges them. On pull-down onto
	 * a non-empty list, each item is inserted at index 0 in turn, so a reply of A, B, C ends up as
	 * C, B, A ahead of the old rows. Otherwise items are appended in reply order. A parse failure
	 * is logged and adds nothing.
	 */
	public void successSyncAlarmComment(JSONArray jsonArray, int listCount, boolean fromDown) {
		if(jsonArray != null){
			try {
				List<AlarmComment> commetList = JSON.parseObject(jsonArray.toString(), new TypeReference<List<AlarmComment>>(){});
				for(int i = 0; i < commetList.size(); i++){
					HealthDayLog.i(TAG, "successSyncAlarmComment="  + commetList.get(i).toString());
					
					if(fromDown){
						if(listCount > 0){
							alarmCommentList.add(0, commetList.get(i));
						}else{
							alarmCommentList.add(commetList.get(i));
						}
					}else{
						alarmCommentList.add(commetList.get(i));
					}
				}
			}catch ( Exception e ) { 
				HealthDayLog.e(TAG, "===successSyncTrainList error===" + e.toString());
			}
			
		}
		
		// Runs even when the array is null or parsing failed, so the adapter always redraws after
		// a successful reply.
		mAlarmCommentAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Does the same as alarmCommentsSync, for journalList: the same windowing rules, savedate in
	 * seconds, callback flow and badge handling.
	 */
	public synchronized void journalSync(final boolean fromDown){
		HealthDayLog.i(TAG, "journalSync()");
		
		final int listCount =  journalList.size();
		Util.getPrefKeyValue("userid", null);
		// 创建Json数据对象
		String jsonData;
		try {
			JSONObject headJSON = HealthDayApplication.getBaseJson(80);
			JSONObject bodyJSON = new JSONObject();
			
			Calendar mycal = Calendar.getInstance();
			if(listCount > 0){
				if(fromDown){
					bodyJSON.put("st", journalList.get(0).getSavedate());
					bodyJSON.put("et", "");
					bodyJSON.put("c", 0);
					bodyJSON.put("d", 1);
				}else{
					Journal lastItem = journalList.get(listCount - 1);
					
					bodyJSON.put("et", lastItem.getSavedate());
					
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(lastItem.getSavedate() * 1000L);
					cal.add(Calendar.YEAR, -1);
					
					bodyJSON.put("st", cal.getTimeInMillis() / 1000);
					bodyJSON.put("c", 0);
					bodyJSON.put("d", 0);
				}
			}else{
				bodyJSON.put("et", "");
				mycal.add(Calendar.YEAR, -1);
				bodyJSON.put("st", mycal.getTimeInMillis() / 1000);
				
				bodyJSON.put("et", "");
				bodyJSON.put("c", 0);
				bodyJSON.put("d", 0);
			}
			bodyJSON.put("e", 10);
			bodyJSON.put("s", "");
			headJSON.put("body", bodyJSON);
			
			jsonData = headJSON.toString();
			HealthDayLog.i(TAG, "==journalSync=jsonData=>" + jsonData);
		} catch (JSONException e1) {
			HealthDayLog.e(TAG, "==make json data error==>" + e1.toString());
			return;
		}
		
		StringEntity body;
		try {
			body = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e1) {
			HealthDayLog.e(TAG, "==make StringEntity error==>" + e1.toString());
			return;
		}
		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, body, "application/json",  new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] result){
					
				onRefreshComplete();
				String json;
				if(result.length > 0){
					json = new String(result);
					HealthDayLog.i(TAG, "==journalSync()==onSuccess===="  + json);
					
					try {
						JSONObject resultJSON = new JSONObject(json);
						
						int status = resultJSON.getInt("status");
						if(status == 0){
							JSONObject bodyJSon = resultJSON.getJSONObject("body");

							if(bodyJSon.has("list") && !bodyJSon.isNull("list")){
								JSONArray jsonArray = bodyJSon.getJSONArray("list");
								successSyncJournal(jsonArray, listCount, fromDown);
							} 

							// Clears both journal counters, because the journal badge is shown
							// when their sum is above zero. Clearing only one could leave the
							// condition in onCreateView true on the next build.
							if((fromDown == true)&&(listCount == 0)){
								HomeActivity.NEW_JOURNAL = 0;
								HomeActivity.NEW_JOURNAL_COMMEN = 0;
								Util.setPrefKeyValue("journal_time", new Date().getTime());
								
								tip_journal.setVisibility(View.GONE);
							}
						}
					} catch (JSONException e1) {
						HealthDayLog.e(TAG, "========e1===" + e1.toString());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] result, Throwable error) {
				HealthDayLog.i(TAG, "==onFailure===="  + error.toString());
				onRefreshComplete();
			}
		});		
	}

	/**
	 * Merges parsed Journal items with the same ordering rules as successSyncAlarmComment:
	 * reversed at the front on pull-down into a non-empty list, otherwise appended.
	 */
	public void successSyncJournal(JSONArray jsonArray, int listCount, boolean fromDown) {
		if(jsonArray != null){
			try {
				List<Journal> journalListTmp = JSON.parseObject(jsonArray.toString(), new TypeReference<List<Journal>>(){});
				for(int i = 0; i < journalListTmp.size(); i++){
					HealthDayLog.i(TAG, "successSyncJournal="  + journalListTmp.get(i).toString());
					
					if(fromDown){
						if(listCount > 0){
							journalList.add(0, journalListTmp.get(i));
						}else{
							journalList.add(journalListTmp.get(i));
						}
					}else{
						journalList.add(journalListTmp.get(i));
					}
				}
			}catch ( Exception e ) { 
				HealthDayLog.e(TAG, "===successSyncJournal error===" + e.toString());
			}
		}
		
		mJournalAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HealthDayLog.i(TAG, "onCreate ======>");
		
	}

	/**
	 * Empties only journalList and redraws it if its adapter exists, then schedules a refresh for
	 * whichever tab is checked. On the alarm tab, the existing rows stay and the refresh fetches
	 * only newer ones.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		journalList.clear();
		if(mJournalAdapter != null){
			mJournalAdapter.notifyDataSetChanged();
		}
		autoRefresh();
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	}
	
	  /**
	   * Opens a 1-to-5 star dialog with three checkable remarks and free text. Pressing OK
	   * converts the choice into a score and remark string and sends them with
	   * markAlarmHandleComment.
	   */
	  public void showAlarmComMarkDialog(final AlarmComment alarmComment) {
		    View view = mFactory.inflate(R.layout.mark_alarm_handle_score, null, false);
		    TextView title_text = (TextView)view.findViewById(R.id.title);
		    title_text.setText(R.string.mark_score_for_alarm_handle);
		    
		    final RatingBar rb = (RatingBar)view.findViewById(R.id.ratingbar);
		    final EditText content_edit = (EditText)view.findViewById(R.id.content_edit);
		    final RadioButton rb_1 = (RadioButton)view.findViewById(R.id.radiobtn_1);
		    final RadioButton rb_2 = (RadioButton)view.findViewById(R.id.radiobtn_2);
		    final RadioButton rb_3 = (RadioButton)view.findViewById(R.id.radiobtn_3);
		    
		    // A step size of 1 keeps getRating a whole number, so the cast to int below loses
		    // nothing.
		    rb.setStepSize(1);
		    rb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
		      @Override
		      public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		        // Five stars selects praise texts with all three remarks checked, four selects
		        // praise texts unchecked, and anything lower selects critical texts unchecked.
		        // Each change overwrites what the user had ticked.
		        if(rating == 5){
		        	content_edit.setHint(R.string.comment_well_done);
		        	rb_1.setText(R.string.comment_well_major);
		        	rb_1.setChecked(true);
		        	rb_2.setText(R.string.comment_well_timely);
		        	rb_2.setChecked(true);
		        	rb_3.setText(R.string.comment_well_mannered);
		        	rb_3.setChecked(true);
		        }else if(rating == 4){
		        	content_edit.setHint(R.string.comment_well_done);
		        	rb_1.setText(R.string.comment_well_major);
		        	rb_1.setChecked(false);
		        	rb_2.setText(R.string.comment_well_timely);
		        	rb_2.setChecked(false);
		        	rb_3.setText(R.string.comment_well_mannered);
		        	rb_3.setChecked(false);
		        }else{
		        	content_edit.setHint(R.string.comment_bad_done);
		        	rb_1.setText(R.string.comment_bad_major);
		        	rb_2.setText(R.string.comment_bad_timely);
		        	rb_3.setText(R.string.comment_bad_mannered);
		        	rb_1.setChecked(false);
		        	rb_2.setChecked(false);
		        	rb_3.setChecked(false);
		        }
		      }
		    });
		    
		    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		    builder.setTitle(R.string.mark_score);
		    builder.setView(view);
		    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, final int value) {
		        dialog.cancel();
		        
		        // Maps stars to a 0 to 100 score and the remarks to flags. For example, 4 stars
		        // with the first and third boxes checked gives score 80 and markdesc "1;0;1;".
		        int score = ((int)rb.getRating()) * 20;
		        String markdesc = (rb_1.isChecked() ? "1;" : "0;");
		        markdesc += (rb_2.isChecked() ? "1;" : "0;");
		        markdesc += (rb_3.isChecked() ? "1;" : "0;");
		  
		        String content = content_edit.getText().toString();
		        markAlarmHandleComment(TYPE_ALARM_HANDLE, alarmComment, score, markdesc, content);
		      }
		    });
		    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which) {
		        dialog.cancel();
		      }
		    });
		    builder.create().show();
	  }
	
	/**
	 * Builds a free-text dialog from mark_journal_comment; both buttons close it.
	 */
	public void showJournalMarkDialog(final Journal journal) {
	    View view = mFactory.inflate(R.layout.mark_journal_comment, null, false);
	   
	    final EditText content_edit = (EditText)view.findViewById(R.id.content_edit);
	    
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setTitle(R.string.common);
	    builder.setView(view);
	    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, final int value) {
	        dialog.cancel();
	        
	        content_edit.getText().toString();
	        
	      }
	    });
	    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int which) {
	        dialog.cancel();
	      }
	    });
	    builder.create().show();
	}
	
	/**
	 * Posts a rating for one alarm handling, identified by the item's id, envoy uid and device id,
	 * and sends message 1 before the request and 2 when it ends. On status 0, the local item is
	 * updated through updateMarkAlarmHandleResult; otherwise a toast is shown.
	 */
	public synchronized void markAlarmHandleComment(final int type, final AlarmComment alarmComment, final int score, final String markdesc, final String content){
		HealthDayLog.i(TAG, "markComment()");
		
		// 创建Json数据对象
		String jsonData;
		try {
			JSONObject headJSON = HealthDayApplication.getBaseJson(123);
			JSONObject bodyJSON = new JSONObject();

			bodyJSON.put("type", type);
			bodyJSON.put("objectid", alarmComment.getId());
			bodyJSON.put("envoyuid", alarmComment.getEnvoyuid());
			bodyJSON.put("did", alarmComment.getDid());
			bodyJSON.put("score", score);
			bodyJSON.put("markdesc", markdesc);
			bodyJSON.put("content", content);
			bodyJSON.put("orderid", "");
			bodyJSON.put("comment", 0);
			
			headJSON.put("body", bodyJSON);
			jsonData = headJSON.toString();
			
			HealthDayLog.i(TAG, "==markComment=jsonData=>" + jsonData);
		} catch (JSONException e1) {
			HealthDayLog.e(TAG, "==make json data error==>" + e1.toString());
			return;
		}
		
		StringEntity body;
		try {
			// Encoded as UTF-8 explicitly because content carries the text the user typed in the
			// dialog.
			body = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			HealthDayLog.e(TAG, "==make StringEntity error==>" + e1.toString());
			return;
		}
		
		// 1: show loading dialog, 2: dismiss it
		mHandler.sendEmptyMessage(1);
		
		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, body, "application/json",  new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] result){
				
				// Sent first on both success and failure, so the message sent before the request
				// is always followed by its closing one once a reply arrives.
				mHandler.sendEmptyMessage(2);
				
				if(result.length > 0){
					String json = new String(result);
					HealthDayLog.i(TAG, "==onSuccess===="  + json);
					
					try {
						JSONObject resultJSON = new JSONObject(json);
						
						int status = resultJSON.getInt("status");
						// A non-zero status and a malformed reply show the same toast. A network
						// failure only logs and sends message 2.
						if(status == 0){
							updateMarkAlarmHandleResult(type, alarmComment.getId(), score, content);
						}else{
							showToast("评论失败，请重试");
						}
						
					} catch (JSONException e1) {
						HealthDayLog.e(TAG, "========e1===" + e1.toString());
						showToast("评论失败，请重试");
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] result, Throwable error) {
				HealthDayLog.i(TAG, "==onFailure===="  + error.toString());
				mHandler.sendEmptyMessage(2);
			}
		});		
	}
	

	/**
	 * Posts a bare JSON object with type and objectid, without the header built by getBaseJson, to
	 * a fixed endpoint. If the reply's status string is "1", the data array goes to
	 * updateCommentInfo.
	 */
	public synchronized void syncMarkResultById(final int type, final String objectid){
		HealthDayLog.i(TAG, "syncMarkResultById()");
		
		// 创建Json数据对象
		String jsonData;
		try {
			JSONObject headJSON = new JSONObject();
			headJSON.put("type", type);
			headJSON.put("objectid", objectid);
			jsonData = headJSON.toString();
			
			HealthDayLog.i(TAG, "==syncMarkResultById=jsonData=>" + jsonData);
		} catch (JSONException e1) {
			HealthDayLog.e(TAG, "==make json data error==>" + e1.toString());
			return;
		}
		
		StringEntity body;
		try {
			body = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e1) {
			HealthDayLog.e(TAG, "==make StringEntity error==>" + e1.toString());
			return;
		}
		
		mHandler.sendEmptyMessage(1);
		
		HttpUtil.post(getActivity(), "https://manage.example/apk/v1.7/commentinfo.php", body, "application/json",  new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] result){
				
				mHandler.sendEmptyMessage(2);
				
				if(result.length > 0){
					HealthDayLog.i(TAG, "==onSuccess===="  + new String(result));
					
					try {
						JSONObject resultJSON = new JSONObject(new String(result));
						
						String status = resultJSON.getString("status");
						// This endpoint reports success as the string "1", unlike the app-server
						// calls, which test for an integer 0.
						if("1".equals(status)){
							
							JSONArray jsonArray = resultJSON.getJSONArray("data");							
							updateCommentInfo(objectid, jsonArray);
						}
						
					}catch (JSONException e1) {
						HealthDayLog.e(TAG, "========e1===" + e1.toString());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] result, Throwable error) {
				HealthDayLog.i(TAG, "==onFailure===="  + error.toString());
				mHandler.sendEmptyMessage(2);
			}
		});			
	}

	/**
	 * Posts a like for a journal post through the same request shape as the rating call. score,
	 * markdesc and content are empty, and the like value goes in the comment field.
	 */
	public synchronized void markLiked(final int type, final Journal journal, final int liked){
		HealthDayLog.i(TAG, "markLiked()");
		
		// 创建Json数据对象
		String jsonData;
		try {
			JSONObject headJSON = HealthDayApplication.getBaseJson(123);
			JSONObject bodyJSON = new JSONObject();

			bodyJSON.put("type", type);
			bodyJSON.put("objectid", journal.getJournalid());
			bodyJSON.put("envoyuid", journal.getUid());
			bodyJSON.put("did", journal.getDid());
			bodyJSON.put("score", "");
			bodyJSON.put("markdesc", "");
			bodyJSON.put("content", "");
			bodyJSON.put("orderid", "");
			bodyJSON.put("comment", liked);
			
			headJSON.put("body", bodyJSON);
			jsonData = headJSON.toString();
			
			HealthDayLog.i(TAG, "==markLiked=jsonData=>" + jsonData);
		} catch (JSONException e1) {
			HealthDayLog.e(TAG, "==make json data error==>" + e1.toString());
			return;
		}
		
		StringEntity body;
		try {
			body = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			HealthDayLog.e(TAG, "==make StringEntity error==>" + e1.toString());
			return;
		}
		
		mHandler.sendEmptyMessage(1);
		
		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, body, "application/json",  new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] result){
				
				mHandler.sendEmptyMessage(2);
				
				if(result.length > 0){
					String json = new String(result);
					HealthDayLog.i(TAG, "==onSuccess===="  + json);
					
					try {
						JSONObject resultJSON = new JSONObject(json);
						
						int status = resultJSON.getInt("status");
						if(status == 0){
							// The local count changes only after the server accepts, so a failed
							// request leaves the row's like button enabled.
							updateMarkLiked(type, journal.getJournalid(), liked);
						}
					} catch (JSONException e1) {
						HealthDayLog.e(TAG, "========e1===" + e1.toString());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] result, Throwable error) {
				HealthDayLog.i(TAG, "==onFailure===="  + error.toString());
				mHandler.sendEmptyMessage(2);
			}
		});		
	}
	
	/**
	 * Finds the first item whose id matches, records the score, and sets isscore to 1. This makes
	 * AlarmCommentAdapter hide that row's comment icon and show stars. Removing and re-adding at
	 * the same index keeps the row's position.
	 */
	public void updateMarkAlarmHandleResult(final int type, final long objectid, final int score, final String content) {
		for(int i = 0; i < alarmCommentList.size(); i++){
			AlarmComment alarmComment = alarmCommentList.get(i);
			
			if(objectid == alarmComment.getId()){
				alarmComment.setScore(score);
				alarmComment.setIsscore(1);
				
				alarmCommentList.remove(i);
				alarmCommentList.add(i, alarmComment);
				
				mAlarmCommentAdapter.notifyDataSetChanged();
				
				break;
			}
		}
	}
	
	/**
	 * Walks the array until it reaches the first entry whose objectid matches. A missing key or a
	 * non-numeric score or type throws and is caught by the outer handler, which logs it.
	 */
	public void updateCommentInfo(final String alarmHandleId, final JSONArray jsonArray) {
		if(jsonArray != null){
			try {

				for(int i = 0; i < jsonArray.length(); i++){
					JSONObject commentJSON = jsonArray.getJSONObject(i);
					String objectid = commentJSON.getString("objectid");
					
					if(alarmHandleId.equals(objectid)){
						commentJSON.getString("commentid");
						String type = commentJSON.getString("type");
						commentJSON.getString("account");
						commentJSON.getString("fullname");
						commentJSON.getString("comment");
						String score = commentJSON.getString("score");
						commentJSON.getString("content");
						commentJSON.getString("username");
						commentJSON.getString("savedate");
						commentJSON.getString("markdesc");
						
						Integer.parseInt(score);
						Integer.parseInt(type);
						
						break;
					}
				}		
			} catch ( Exception e ) { 
				HealthDayLog.e(TAG, "===updateCommentInfo error===" + e.toString());
			}
			
		}
	}
	
	/**
	 * Sets the item's like flag and adds liked to its count; for example, 7 likes plus 1 gives 8.
	 * The flag value 1 then makes JournalAdapter show liked_on and disable the button, so the row
	 * cannot be liked twice.
	 */
	public void updateMarkLiked(final int type, final long objectid, final int liked) {
		for(int i = 0; i < journalList.size(); i++){
			Journal jou = journalList.get(i);
			
			if(objectid == jou.getJournalid()){
				jou.setIsfabulous(liked);
				jou.setFabulous(jou.getFabulous() + liked);
				
				journalList.remove(i);
				journalList.add(i, jou);
				
				mJournalAdapter.notifyDataSetChanged();
				
				break;
			}
		}
	}

	/**
	 * Only the journal tab opens anything: the tapped Journal is passed to JournalDetailsActivity.
	 * The index comes from id, which getItemId sets to the data position, so it stays right even
	 * when the list's position counts header rows.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		HealthDayLog.i(TAG, "onItemClick ======>" + position + "====" + id);
		
		if(mJournalRB.isChecked()){
			Journal journal = journalList.get((int)id);
			
			Intent itt = new Intent();
			itt.setClass(getActivity(), JournalDetailsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("Journal", journal);
			itt.putExtras(bundle);
			getActivity().startActivity(itt);         
		}
	}
	
	/**
	 * Binds AlarmComment rows: type label, handler's content, handling method, warning and
	 * handling times, member avatar and name, an optional single photo, and either a comment
	 * button or a star rating.
	 */
	class AlarmCommentAdapter extends BaseAdapter { // 报警消息
		MyOnClickListener mMyOnClickListener;
		PicOnClickListener mPicOnClickListener;
		List<AlarmComment> alarmCommentList;
		String[] handleMethodArray;
		/**
		 * This 30 is replaced in the constructor by the comment_img_size dimension in pixels.
		 */
		int comPicWH = 30;

		public AlarmCommentAdapter(List<AlarmComment> list) {
			alarmCommentList = list;
			handleMethodArray = getResources().getStringArray(R.array.handle_method_array);
			comPicWH = getResources().getDimensionPixelSize(R.dimen.comment_img_size);
			
			mMyOnClickListener = new MyOnClickListener();
			mPicOnClickListener = new PicOnClickListener();
		}

		public int getCount() {
			return alarmCommentList.size();
		}

		public Object getItem(int position) {
			return alarmCommentList.get(position);
		}

		/**
		 * Returns the position itself. onItemClick depends on this to index the backing list.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mFactory.inflate(R.layout.alarm_comment_listview_item, parent, false);
			}
			AlarmComment alarmComment = alarmCommentList.get(position);
			
			TextView alarmTypeTV = (TextView) convertView.findViewById(R.id.alarm_type);
			TextView warningDateTV = (TextView) convertView.findViewById(R.id.alarm_warningdate);
			
			final TextView content_tv = (TextView) convertView.findViewById(R.id.alarm_comment);
			TextView intervenedate_tv = (TextView) convertView.findViewById(R.id.alarm_handle_datetime);
			TextView way = (TextView) convertView.findViewById(R.id.handle_way);
			
			ImageView alarm_img_iv = (ImageView) convertView.findViewById(R.id.alarm_img);
			
			final TextView alarm_name_tv = (TextView) convertView.findViewById(R.id.alarm_name);
			final LinearLayout imgLL = (LinearLayout) convertView.findViewById(R.id.comment_img_ll);
			
			RatingBar ratingbar = (RatingBar) convertView.findViewById(R.id.small_ratingbar);
			
			final ImageView comment_iv = (ImageView) convertView.findViewById(R.id.comment_iv);
			comment_iv.setTag(alarmComment);
			comment_iv.setOnClickListener(mMyOnClickListener);
			
			// isscore 0 shows the comment button, 1 shows stars, and any other value shows
			// neither.
			if(alarmComment.getIsscore() == 0){
				comment_iv.setVisibility(View.VISIBLE);
				comment_iv.setImageResource(R.drawable.comment_iv_off);
				ratingbar.setVisibility(View.GONE);
			}else{
				comment_iv.setVisibility(View.GONE);
				
				if(alarmComment.getIsscore() == 1){   //已经评论
					ratingbar.setVisibility(View.VISIBLE);
					// The stored score is the dialog's stars times 20, so dividing by 20 restores
					// the star count; for example, 80 shows 4 stars.
					ratingbar.setRating(alarmComment.getScore()/20);
				}else{
					ratingbar.setVisibility(View.GONE);
				}
			}
			
			if(3 == alarmComment.getType()){
				alarmTypeTV.setText(R.string.hr_warnning);
			}else if(4 == alarmComment.getType()){
				alarmTypeTV.setText(R.string.bp_warnning);
			}else if(5 == alarmComment.getType()){
				alarmTypeTV.setText(R.string.bg_warnning);
			}else if(1 == alarmComment.getType()){
				alarmTypeTV.setText(R.string.sos_title_dialog);
			}else if(2 == alarmComment.getType()){
				alarmTypeTV.setText(R.string.fence_out_of_bounds);
			}

			content_tv.setText(alarmComment.getContent());
			
			// getWay is used as an index into handle_method_array, so it must be between 0 and the
			// array length minus 1, or this throws.
			way.setText(handleMethodArray[alarmComment.getWay()]);
			
		    warningDateTV.setText(Util.formatDateTime(alarmComment.getWarningdate() * 1000L, "yyyy-MM-dd HH:mm"));
			intervenedate_tv.setText(Util.formatDateTime(alarmComment.getIntervenedate() * 1000L, "yyyy-MM-dd HH:mm"));
			
			MemberBean mb = EnvoyServiceActivity.bitMemberMap.get(alarmComment.getDid());
			// The row may be recycled: a load still running for its previous item is cancelled (a
			// null url only cancels) and its picture cleared before this item's is loaded.
			ImageUtil.getInstance().loadImage(getActivity(), (String) null, alarm_img_iv);
			alarm_img_iv.setImageDrawable(null);
			if(mb != null){
				ImageUtil.getInstance().loadImage(getActivity(), mb.getHead(), alarm_img_iv);
				alarm_name_tv.setText(mb.getName());
			}else{
				alarm_name_tv.setText("");
			}

			imgLL.removeAllViews();
			// An alarm row holds at most one photo. The url is used whole, unlike journal rows,
			// which split theirs on "|".
			if((alarmComment.getUrl() != null)&&(alarmComment.getUrl().length() > 0)){
				ImageView itemiv = new ImageView(getActivity());
				LinearLayout.LayoutParams itemparam = new LinearLayout.LayoutParams(comPicWH, comPicWH);
				imgLL.addView(itemiv, itemparam);
				itemiv.setOnClickListener(mPicOnClickListener);
				itemiv.setTag(alarmComment.getUrl());
				
				ImageUtil.getInstance().loadImage(getActivity(), alarmComment.getUrl(), itemiv);
			}
			
			return convertView;
		}
		
		/**
		 * Opens the tapped photo full screen, with its url in MSG_CONTENT and an empty MSG_URL.
		 */
		class PicOnClickListener implements View.OnClickListener{  
			public void onClick(View v) { 

				String url = (String)v.getTag();
				Intent itt = new Intent();
				itt.putExtra("MSG_CONTENT", url);
				itt.putExtra("MSG_URL", "");
				itt.setClass(getActivity(), ShowPhotoActivity.class);
				getActivity().startActivity(itt);
				
			}
		}
		
		/**
		 * The tag is the row's current item, reset in every getView, so a reused row opens the
		 * dialog for the item it now shows.
		 */
		class MyOnClickListener implements View.OnClickListener{  
			public void onClick(View v) { 
				AlarmComment alarmComment = (AlarmComment)v.getTag();
				if(alarmComment != null){
					showAlarmComMarkDialog(alarmComment);
				}
			}
		}
	}
	
	/**
	 * Binds Journal rows into a layout that reuses the alarm row's view ids for different data:
	 * author, date, text, read and reply counts, avatar, photos, inline comments and like and
	 * comment buttons.
	 */
	class JournalAdapter extends BaseAdapter {
		
		MyOnClickListener mMyOnClickListener;
		PicOnClickListener mPicOnClickListener;
		List<Journal> journalList;
		int comPicWH = 30;
        int comPicMargin;
        String reCommentStr;
        String readCountStr;
        String envoyNameStr;
        
		public JournalAdapter(List<Journal> list) {
			journalList = list;
		
			readCountStr = getString(R.string.reading_count);
			reCommentStr = getString(R.string.re_comment_count);
			envoyNameStr = getString(R.string.special_envoy_user);
			
			comPicWH = getResources().getDimensionPixelSize(R.dimen.comment_img_size);
			comPicMargin = getResources().getDimensionPixelSize(R.dimen.comment_img_margin);
			
			mMyOnClickListener = new MyOnClickListener();
			mPicOnClickListener = new PicOnClickListener();
		}

		public int getCount() {
			return journalList.size();
		}

		public Object getItem(int position) {
			return journalList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mFactory.inflate(R.layout.journal_listview_item, parent, false);
			}
			Journal journal = journalList.get(position);
			
			final TextView alarmTypeTV = (TextView) convertView.findViewById(R.id.alarm_type);
			final TextView warningDateTV = (TextView) convertView.findViewById(R.id.alarm_warningdate);
			
			final TextView content_tv = (TextView) convertView.findViewById(R.id.alarm_comment);
			
			final TextView intervenedate_tv = (TextView) convertView.findViewById(R.id.alarm_handle_datetime);
			final TextView way = (TextView) convertView.findViewById(R.id.handle_way);
			
			final ImageView alarm_img_iv = (ImageView) convertView.findViewById(R.id.alarm_img);
			
			final TextView alarm_name_tv = (TextView) convertView.findViewById(R.id.alarm_name);
			
			final LinearLayout imgLL = (LinearLayout) convertView.findViewById(R.id.comment_img_ll);
			final LinearLayout journal_comment_ll = (LinearLayout) convertView.findViewById(R.id.journal_comment_ll);
			
			final ImageView liked_iv_tmp = (ImageView) convertView.findViewById(R.id.liked_iv);
			liked_iv_tmp.setTag(journal);
			liked_iv_tmp.setOnClickListener(mMyOnClickListener);
			
			final ImageView comment_iv_tmp = (ImageView) convertView.findViewById(R.id.comment_iv);
			comment_iv_tmp.setTag(journal);
			comment_iv_tmp.setOnClickListener(mMyOnClickListener);
			
			// An already-liked row shows liked_on and disables its button. This state must be set
			// on every bind because rows are reused.
			if(journal.getIsfabulous() == 1){
				liked_iv_tmp.setImageResource(R.drawable.liked_on);
				liked_iv_tmp.setEnabled(false);
			}else{
				liked_iv_tmp.setImageResource(R.drawable.liked_off);
				liked_iv_tmp.setEnabled(true);
			}
			
			// Each label is a format string from resources filled with one value, such as the view
			// count for reading_count.
			alarmTypeTV.setText(String.format(envoyNameStr, journal.getName()));
			content_tv.setText(journal.getContent());
			way.setText(String.format(readCountStr, journal.getViewnum()));
			intervenedate_tv.setText(String.format(reCommentStr, journal.getCommentnum()));
			
			warningDateTV.setText(Util.formatDateTime(journal.getSavedate() * 1000L, "yyyy-MM-dd HH:mm"));
			
			MemberBean mb = EnvoyServiceActivity.bitMemberMap.get(journal.getDid());
			// Cleared for the same recycling reason as in the alarm rows.
			ImageUtil.getInstance().loadImage(getActivity(), (String) null, alarm_img_iv);
			alarm_img_iv.setImageDrawable(null);
			if(mb != null){
				ImageUtil.getInstance().loadImage(getActivity(), mb.getHead(), alarm_img_iv);
				alarm_name_tv.setText(mb.getName());
			}else{
				alarm_name_tv.setText("");
			}

			imgLL.removeAllViews();
			String url = journal.getUrl();
			if((url != null)&&(url.length() > 0)){
				
				// "|" is a regex alternation operator, so it is wrapped in a character class to
				// split on the literal character; "a.jpg|b.jpg" yields two thumbnails, each
				// comPicWH square with comPicMargin to its right.
				String[] urls = url.split("[|]");
				for(int i = 0; i < urls.length; i++){
					ImageView itemiv = new ImageView(getActivity());
					LinearLayout.LayoutParams itemparam = new LinearLayout.LayoutParams(comPicWH, comPicWH);
					itemparam.rightMargin = comPicMargin;
					imgLL.addView(itemiv, itemparam);
					itemiv.setOnClickListener(mPicOnClickListener);
					itemiv.setTag(urls[i]);
					
					ImageUtil.getInstance().loadImage(getActivity(), urls[i], itemiv);
				}
			}
			
			// Cleared before adding, like imgLL, so a reused row does not keep the previous post's
			// comments; each comment is shown as a single line reading name, colon, content.
			journal_comment_ll.removeAllViews();
			List<JournalComment> commentList = journal.getList();
			if( commentList != null){
				for(int i = 0; i < commentList.size(); i++){
					TextView comentTV = new TextView(getActivity());				
					LinearLayout.LayoutParams itemparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					comentTV.setMaxLines(1);
					comentTV.setBackgroundColor(0xffececec);
					JournalComment itemBean = commentList.get(i);
					comentTV.setText(itemBean.getName() + ": " + itemBean.getContent());
					journal_comment_ll.addView(comentTV, itemparam);
				}
			}
			
			return convertView;
		}
		
		class PicOnClickListener implements View.OnClickListener{  
			public void onClick(View v) { 

				String url = (String)v.getTag();
				Intent itt = new Intent();
				itt.putExtra("MSG_CONTENT", url);
				itt.putExtra("MSG_URL", "");
				itt.setClass(getActivity(), ShowPhotoActivity.class);
				getActivity().startActivity(itt);
				
			}
		}
		
		/**
		 * Both buttons share this listener and are told apart by view id. The like button calls
		 * markLiked with 1; the comment button opens JournalEditActivity with the post id, its
		 * device id and ReplyDd set to 0.
		 */
		class MyOnClickListener implements View.OnClickListener{  
			public void onClick(View v) { 
				Journal journal = (Journal)v.getTag();
			
				if(journal != null){
					if(v.getId() == R.id.liked_iv){
						//liked
						markLiked(TYPE_JOURNAL, journal, 1);
					}else if(v.getId() == R.id.comment_iv){
						//comment
						Intent itt = new Intent();
						itt.setClass(getActivity(), JournalEditActivity.class);
						Bundle bundle = new Bundle();
						bundle.putLong("JournalId", journal.getJournalid());
						bundle.putInt("DEV_DID", journal.getDid());
						bundle.putLong("ReplyDd", 0);
						itt.putExtras(bundle);
						startActivity(itt);
					}
				}
			}
		}
	}
}
