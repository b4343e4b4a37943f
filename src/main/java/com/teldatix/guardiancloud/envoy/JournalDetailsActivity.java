/*
 * Shows one journal entry and its paged comment list. onCreate reads a serialized Journal from the
 * launching intent, fills the header views, and builds one clickable thumbnail per pipe-separated
 * image URL. It then wires a pull-to-refresh list whose two pull directions both call
 * journalCommentSync. That method posts a JSON query whose time window depends on the direction
 * and on the comments already held. successSyncJournalCom merges the returned comments into the
 * list that the inner adapter also holds, then refreshes the adapter.
 */
package com.teldatix.guardiancloud.envoy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldatix.guardiancloud.BaseActivity;
import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.ShowPhotoActivity;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.bean.MemberBean;
import com.teldatix.guardiancloud.util.ImageUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also registered as the list's item-click listener, but its onItemClick does nothing.
 */
public class JournalDetailsActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private static final String TAG = "JournalDetailsActivity";
	
	private LayoutInflater mFactory;
	/**
	 * Format patterns loaded in onCreate; each takes one string argument, and onCreate passes
	 * counts as strings.
	 */
	private String readCountStr;
	private String reCommentStr;
	/**
	 * Despite the view id it is bound to, in this header it shows the journal's comment count, not
	 * a date.
	 */
	private TextView mAlarm_commentnum;
	
	Bundle mBundle;
	Journal mJournal;
	JournalCommentAdapter mJournalCommentAdapter;
	/**
	 * The same list object is handed to the adapter, so any change here appears once
	 * notifyDataSetChanged runs. The sync treats index 0's savedate as the bound for newer
	 * comments and the last index's savedate as the bound for older ones.
	 */
	List<JournalComment> journalCommentList;
	
	PullToRefreshListView mPullToRefreshListView;
	
	/**
	 * Runs the delayed auto-refresh; onDestroy clears its queue.
	 */
	private final Handler mHandler = new Handler();
	PicOnClickListener mPicOnClickListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mFactory = LayoutInflater.from(this);
		View customActionBarView = initActionbar(R.layout.custom_actionbar_layout);
		
		TextView actionbarTitle = (TextView) customActionBarView.findViewById(R.id.custom_actionbar_title);
		actionbarTitle.setText(R.string.journal_details);
		ImageView actionbarBack = (ImageView) customActionBarView.findViewById(R.id.custom_actionbar_back);
		actionbarBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				JournalDetailsActivity.this.finish();
			}
		});
		TextView actionbar_menu_2 = (TextView) customActionBarView.findViewById(R.id.custom_actionbar_menu_1);
		actionbar_menu_2.setText(R.string.reply);
		actionbar_menu_2.setVisibility(View.VISIBLE);
		// Opens the reply editor for this journal; ReplyDd is passed as 0 here.
		actionbar_menu_2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(JournalDetailsActivity.this, JournalEditActivity.class);
				Bundle bundle = new Bundle();
				bundle.putLong("JournalId", JournalDetailsActivity.this.mJournal.getJournalid());
				bundle.putInt("DEV_DID", JournalDetailsActivity.this.mJournal.getDid());
				bundle.putLong("ReplyDd", 0);
				intent.putExtras(bundle);
				
				JournalDetailsActivity.this.startActivity(intent);
			}
		});
		
		setContentView(R.layout.journal_details_layout);
		
		// If there are no extras, a blank Journal is used so the later getters have an object to
		// read.
		mBundle = getIntent().getExtras();
		mJournal = new Journal();
		if(mBundle != null){
			mJournal = (Journal)mBundle.getSerializable("Journal");
			HealthDayLog.i(TAG, "==mJournal====="+mJournal);
		}
		
		readCountStr = getString(R.string.reading_count);
		reCommentStr = getString(R.string.re_comment_count);
		
		int comPicWH = getResources().getDimensionPixelSize(R.dimen.comment_img_size);
		int comPicMargin = getResources().getDimensionPixelSize(R.dimen.comment_img_margin);
		
		
		TextView alarm_type = (TextView)findViewById(R.id.alarm_type);
		TextView alarm_warningdate = (TextView)findViewById(R.id.alarm_warningdate);
		TextView alarm_comment = (TextView)findViewById(R.id.alarm_comment);
		mAlarm_commentnum = (TextView)findViewById(R.id.alarm_handle_datetime);
		TextView handle_way = (TextView)findViewById(R.id.handle_way);
		ImageView alarm_img = (ImageView)findViewById(R.id.alarm_img);
		TextView alarm_name = (TextView)findViewById(R.id.alarm_name);
		
		LinearLayout comment_img_ll = (LinearLayout)findViewById(R.id.comment_img_ll);
		
		alarm_comment.setText(mJournal.getContent());
		// Counts are concatenated to strings because both patterns are formatted with string
		// arguments.
		handle_way.setText(String.format(readCountStr, ""+mJournal.getViewnum()));
		mAlarm_commentnum.setText(String.format(reCommentStr, ""+mJournal.getCommentnum()));
		// savedate is in seconds; multiplying by the long 1000L turns it into milliseconds as a
		// long.
		alarm_warningdate.setText(Util.formatDateTime(mJournal.getSavedate()*1000L, "yyyy-MM-dd HH:mm"));
		
		
		// Name and avatar appear only when the journal's did is found in the shared member map;
		// otherwise the layout defaults remain.
		MemberBean memberBean = EnvoyServiceActivity.bitMemberMap.get(mJournal.getDid());
		if(memberBean != null){
			ImageUtil.getInstance().loadImage(JournalDetailsActivity.this, memberBean.getHead(), alarm_img);
			alarm_name.setText(memberBean.getFullname());
		}
		
		mPicOnClickListener = new PicOnClickListener();
		comment_img_ll.removeAllViews();
		String urlstr = mJournal.getUrl();
		if(urlstr != null && urlstr.length()>0){
			// The regex "[|]" matches a literal pipe, so "a.jpg|b.jpg" yields two thumbnails. Each
			// thumbnail keeps its URL as its tag for PicOnClickListener.
			String[] __urls = urlstr.split("[|]");
			for(int i=0;i < __urls.length;i++){
				ImageView img = new ImageView(JournalDetailsActivity.this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(comPicWH,comPicWH);
				lp.rightMargin = comPicMargin;
				comment_img_ll.addView(img, lp);
				img.setOnClickListener(mPicOnClickListener);
				img.setTag(__urls[i]);
				ImageUtil.getInstance().loadImage(JournalDetailsActivity.this, __urls[i], img);
			}
		}
		
		journalCommentList = new ArrayList<JournalComment>();
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.service_listview);
		mPullToRefreshListView.setVerticalScrollBarEnabled(true);
		mPullToRefreshListView.setOnCreateContextMenuListener(this);
		mJournalCommentAdapter = new JournalCommentAdapter(journalCommentList);
		
		mPullToRefreshListView.setAdapter(mJournalCommentAdapter);
		mPullToRefreshListView.setOnItemClickListener(this);
		// BOTH enables pull-down, which loads newer comments, and pull-up, which loads older ones;
		// both directions get the same labels below.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		
		mPullToRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.pull_down_loading_pull_label));
		mPullToRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(getString(R.string.pull_to_loading_loading_label));
		mPullToRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel(getString(R.string.pull_to_loading_release_label));
		
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_down_loading_pull_label));
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.pull_to_loading_loading_label));
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.pull_to_loading_release_label));
		
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				journalCommentSync(true);
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				journalCommentSync(false);
			}
		});
		
	}
	/**
	 * Shared by header and row thumbnails; reads the URL from the clicked view's tag and shows it
	 * in ShowPhotoActivity as MSG_CONTENT with an empty MSG_URL.
	 */
	class PicOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			String urlstr = (String)v.getTag();
			Intent intent = new Intent();
			intent.putExtra("MSG_CONTENT", urlstr);
			intent.putExtra("MSG_URL", "");
			intent.setClass(JournalDetailsActivity.this, ShowPhotoActivity.class);
			JournalDetailsActivity.this.startActivity(intent);
		}
	}
	
	/**
	 * Waits 800 ms and then puts the list into its refreshing state, which starts a refresh
	 * through the listener set in onCreate.
	 */
	public void autoRefresh() {
        mHandler.postDelayed(new Runnable() {
            @Override
			public void run() {
                mPullToRefreshListView.setRefreshing(true);
            }
        }, 800);
    }
    /**
     * Hides the refresh header; both HTTP callbacks call it whatever the outcome.
     */
    public void onRefreshComplete() {
        mPullToRefreshListView.onRefreshComplete();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Refreshes each time the screen returns to the foreground, including right after
		// onCreate.
		autoRefresh();
	}
	
	
	@Override
	public void onDestroy() {
		// Drops any pending auto-refresh so it cannot touch the list after the activity is
		// destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	

	/**
	 * synchronized only covers building and sending the request; the response is handled later on
	 * the callback. Example of the older-comments window: if the last held comment's savedate is
	 * T, the body carries et = T and st = T minus one calendar year in seconds (T - 31,536,000
	 * when no leap day falls between). e is always 10 and s always empty.
	 */
	public synchronized void journalCommentSync(final boolean down){
		HealthDayLog.i(TAG, "journalCommentSync()");
		
		String jsonData;
		// The size is taken before sending so the response handler merges by the state at request
		// time.
		final int listCount = journalCommentList.size();
		JSONObject json;
		JSONObject body;
		try {
			json = HealthDayApplication.getBaseJson(83);
			body = new JSONObject();
			body.put("journalid", mJournal.getJournalid());
		    // With comments held, pull-down asks from the first comment's savedate onward with d =
		    // 1, and pull-up asks up to the last one's with d = 0.
		    if(listCount >0){
		    	if(down){
		    		
		    		body.put("st", journalCommentList.get(0).getSavedate());
					body.put("et", "");
					body.put("c",0);
					body.put("d",1);
				}else{
					JournalComment journalComment = journalCommentList.get(listCount-1);
					body.put("et", journalComment.getSavedate());
					
					Calendar startMonth = Calendar.getInstance();
		    		startMonth.setTimeInMillis(journalComment.getSavedate()*1000L);
		    		startMonth.add(Calendar.YEAR, -1);
					body.put("st", startMonth.getTimeInMillis()/1000);
					body.put("c",0);
					body.put("d",0);
				}
			}else{
				// With no comments held, either direction asks for the past year up to now; et
				// stays empty.
				Calendar startMonth = Calendar.getInstance();
				body.put("et", "");
				startMonth.add(Calendar.YEAR, -1);
				body.put("st", startMonth.getTimeInMillis()/1000);
				body.put("et", "");
				body.put("c",0);
				body.put("d",0);
			}
			
			body.put("e",10);
			body.put("s","");
		    json.put("body", body);
			// A JSON error above ends the call before any request is sent; the refresh header is
			// then left showing.
			jsonData = json.toString();
			HealthDayLog.i(TAG, "==journalCommentSync=jsonData=>" + jsonData);
		} catch (JSONException e2) {
			HealthDayLog.e(TAG, e2.toString());
			return;
		}
		StringEntity entity;
		try {
			entity = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		
		HttpUtil.post(this, Util.URI_APP_SERVER, entity,"application/json", 
				new AsyncHttpResponseHandler() {
		
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Called first so the header is hidden even if the body is empty or fails
						// to parse.
						onRefreshComplete();
						JSONArray jsonArray = null;
						if (responseBody.length>0) {
							String responseStringData = new String(responseBody);
							HealthDayLog.i(TAG, "==onSuccess===="+responseStringData);
							try {
								JSONObject response = new JSONObject(responseStringData);
								int mSystemCommStauts = response.getInt("status");
				    			// Comments are merged only when status is 0 and body has a
				    			// non-null "list"; any other case leaves the list and adapter
				    			// untouched.
				    			if(mSystemCommStauts == 0){
				    				JSONObject GSONObject = response.getJSONObject("body");
				    				if (GSONObject.has("list") && !GSONObject.isNull("list")) {
				    					jsonArray = GSONObject.getJSONArray("list");
				    					successSyncJournalCom(jsonArray,listCount,down);
				    				}
				    			}
							} catch (JSONException e1) {
								HealthDayLog.e(TAG, "========e1==="+e1.toString());
							}
						}
					}
		
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG, "==onFailure===="+error.toString());
						onRefreshComplete();
					}
		
		});
		
	}

	/**
	 * 同步数据处理
	 * @param responseArray
	 */
	public void successSyncJournalCom(JSONArray responseArray, int listCount, boolean down){
		// 解析JSON数组转换成List-->JournalComment
		if(responseArray != null) {
			try {
				// fastjson maps each array element onto a JournalComment bean.
				List<JournalComment> jcList = JSON.parseObject(responseArray.toString(),new TypeReference<List<JournalComment>>() {});
				for(int i=0; i < jcList.size(); i++ ) {
					HealthDayLog.i(TAG,"successSyncJournal="+jcList.get(i).toString());
					
					if(down){
						if(listCount >0){
							journalCommentList.add(0, jcList.get(i));
						}else{
							journalCommentList.add(jcList.get(i));
						}
					}else{
						journalCommentList.add(jcList.get(i));
					}
				}
			}catch (Exception e){
				// A parse or mapping failure is logged; items added before it stay in the list.
				HealthDayLog.e(TAG, "===successSyncJournal error==="+e.toString());
				
			}
		}
		
		// Runs even when responseArray is null, so the list view always redraws after this call.
		mJournalCommentAdapter.notifyDataSetChanged();
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	

	/**
	 * Renders journalCommentList through the activity's inflater and image loader.
	 */
	class JournalCommentAdapter extends BaseAdapter {
		List<JournalComment> journalCommentList;
		String readCountStr;
		String reCommentStr;
		/**
		 * The 30 is replaced in the constructor by the dimension resource value.
		 */
		int comPicWH = 30;
		int comPicMargin;
		
		public  JournalCommentAdapter(List<JournalComment> jcList){
			this.journalCommentList = jcList;
		
			readCountStr = getString(R.string.reading_count);
			reCommentStr = getString(R.string.re_comment_count);
			
			comPicWH = getResources().getDimensionPixelSize(R.dimen.comment_img_size);
			comPicMargin = getResources().getDimensionPixelSize(R.dimen.comment_img_margin);
		}
		
		@Override
		public int getCount() {
			return journalCommentList.size();
		}

		@Override
		public Object getItem(int position) {
			return journalCommentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids shift when comments are inserted at the
			// front.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when given one; every field is reset below, so nothing from
			// the row's previous comment remains.
			View rowView = convertView;
			
			if(rowView == null) {
				// 首次创建Item-->填充布局
				rowView = mFactory.inflate(R.layout.alarm_comment_listview_item, parent,false);
			}
		
			JournalComment jc = journalCommentList.get(position);
			
			TextView alarm_type = (TextView)rowView.findViewById(R.id.alarm_type);
			// Rows hide the type and warning-date views that the header layout uses.
			alarm_type.setVisibility(View.GONE);
			TextView alarm_warningdate = (TextView)rowView.findViewById(R.id.alarm_warningdate);
			alarm_warningdate.setVisibility(View.GONE);
			
			TextView alarm_comment = (TextView)rowView.findViewById(R.id.alarm_comment);
			TextView alarm_handle_datetime = (TextView)rowView.findViewById(R.id.alarm_handle_datetime);
			TextView handle_way = (TextView)rowView.findViewById(R.id.handle_way);
			ImageView alarm_img = (ImageView)rowView.findViewById(R.id.alarm_img);
			TextView alarm_name = (TextView)rowView.findViewById(R.id.alarm_name);
			
			LinearLayout comment_img_ll = (LinearLayout)rowView.findViewById(R.id.comment_img_ll);
			
			alarm_comment.setText(jc.getContent());
			// In rows this view shows the comment's date, while in the header the same id shows
			// the comment count.
			alarm_handle_datetime.setText(Util.formatDateTime(jc.getSavedate()*1000L, "yyyy-MM-dd HH:mm"));
			
			
			ImageUtil.getInstance().loadImage(JournalDetailsActivity.this, jc.getHead(), alarm_img);
			alarm_name.setText(jc.getName());
			
			// Needed because a recycled row still holds the thumbnails of the comment it showed
			// before.
			comment_img_ll.removeAllViews();
			String urlstr = jc.getUrl();
			if(urlstr != null && urlstr.length()>0){
				String[] __urls = urlstr.split("[|]");
				// Same per-URL thumbnail building as the header; the tags feed the shared
				// PicOnClickListener.
				for(int i=0;i < __urls.length;i++){
					ImageView img = new ImageView(JournalDetailsActivity.this);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(comPicWH,comPicWH);
					lp.rightMargin = comPicMargin;
					comment_img_ll.addView(img, lp);
					img.setOnClickListener(mPicOnClickListener);
					img.setTag(__urls[i]);
					ImageUtil.getInstance().loadImage(JournalDetailsActivity.this, __urls[i], img);
				}
			}
			
			return rowView;
		}
		
	}
}
