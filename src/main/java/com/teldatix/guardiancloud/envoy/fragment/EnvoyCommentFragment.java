/*
 * Shows a pull-to-refresh list of comments on one envoy, named by the "EnvoyModel" argument, and
 * loads them from the app server. Each onResume starts a refresh 100 ms later. A pull down sends
 * the first entry's savedate as the start time and puts new entries at the top; a pull up sends
 * the last entry's savedate as the end and one year before it as the start, then appends.
 * envoyCommentSyncRequest builds the query from the list's current size and ends, and
 * successSyncEnvoyCommentList merges the parsed results into envoyCommentList, which the adapter
 * reads directly.
 */
package com.teldatix.guardiancloud.envoy.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.envoy.EnvoyComment;
import com.teldatix.guardiancloud.envoy.EnvoyModel;
import com.teldatix.guardiancloud.fragment.BaseFragment;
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

public class EnvoyCommentFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	private static final String TAG = "EnvoyCommonFragment";
	/**
	 * Used by the adapter to inflate rows; it is set in onCreateView, so the adapter cannot draw
	 * before that.
	 */
	private LayoutInflater mFactory;
	PullToRefreshListView mPullToRefreshListView;
	TaskAdapter mTaskAdapter;
	/**
	 * The same list instance is handed to TaskAdapter, so additions made by
	 * successSyncEnvoyCommentList appear once the adapter is notified.
	 */
	List<EnvoyComment> envoyCommentList;
	RequestHandle mRequestHandle;
	EnvoyModel mEnvoyModel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		HealthDayLog.i(TAG, "=onCreateView()====");
		Bundle mBundle = getArguments();
		mEnvoyModel = new EnvoyModel();
		// With no arguments the host activity is finished and no view is returned; the bundle must
		// hold a non-null "EnvoyModel", since its id is read on every request.
		if (mBundle != null) {
			mEnvoyModel = (EnvoyModel) mBundle
					.getSerializable("EnvoyModel");
		} else {
			getActivity().finish();
			return null;
		}

		View view = inflater.inflate(R.layout.fragment_envoy_select, null);
		mFactory = LayoutInflater.from(getActivity());
		envoyCommentList = new ArrayList<EnvoyComment>();
		mPullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_listview);
		mPullToRefreshListView.setVerticalScrollBarEnabled(true);
		mPullToRefreshListView.setOnItemClickListener(this);
		mTaskAdapter = new TaskAdapter(envoyCommentList);
		mPullToRefreshListView.setAdapter(mTaskAdapter);
		// BOTH enables pulling at either end; the proxies chosen by (true, false) and (false,
		// true) set the labels for the top and bottom loading views.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel(
				getString(R.string.pull_down_loading_pull_label));
		mPullToRefreshListView.getLoadingLayoutProxy(true, false)
				.setRefreshingLabel(
						getString(R.string.pull_to_loading_loading_label));
		mPullToRefreshListView.getLoadingLayoutProxy(true, false)
				.setReleaseLabel(
						getString(R.string.pull_to_loading_release_label));

		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.pull_down_loading_pull_label));
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel(
						getString(R.string.pull_to_loading_loading_label));
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setReleaseLabel(
						getString(R.string.pull_to_loading_release_label));

		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Do work to refresh the list here.
						envoyCommentSyncRequest(true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Do work to refresh the list here.
						envoyCommentSyncRequest(false);
					}
				});

		// autoRefresh posts on mHandler, and onResume calls autoRefresh after onCreateView, so the
		// handler must be created here.
		mHandler = new MyHandler(getActivity());

		return view;
	}

	public void onRefreshComplete() {
		mPullToRefreshListView.onRefreshComplete();
	}

	public void autoRefresh() {
		// After 100 ms the list is put into the refreshing state, and the library then calls the
		// refresh listener set in onCreateView.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshListView.setRefreshing(true);
			}
		}, 100);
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
		// The pending request is cancelled after the superclass call; the handle is not cleared.
		if (mRequestHandle != null) {
			mRequestHandle.cancel(true);
		}
	}

	@Override
	public void onResume() {
		HealthDayLog.d(TAG, "-->onResume");
		super.onResume();
		autoRefresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		HealthDayLog.i(TAG, "=onItemClick====");
	}

	public void updateData() {
		mTaskAdapter.notifyDataSetChanged();
	}

	class TaskAdapter extends BaseAdapter {
		List<EnvoyComment> envoyCommentList;
		String userStr;
		/**
		 * who_user is a format string whose placeholder is filled with each comment's hidden user
		 * name.
		 */
		public TaskAdapter(List<EnvoyComment> envoyCommentList) {
			super();
			this.envoyCommentList = envoyCommentList;
			userStr = getString(R.string.who_user);
		}

		@Override
		public int getCount() {
			return envoyCommentList.size();
		}

		@Override
		public Object getItem(int position) {
			return envoyCommentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EnvoyComment commentInfo;
			// A recycled row is reused, but its child views are looked up again on every call.
			if (convertView == null) {
				convertView = mFactory.inflate(R.layout.envoy_comment_item,
						parent, false);
			}

			commentInfo = envoyCommentList.get(position);
			TextView nameTxt = (TextView) convertView.findViewById(R.id.name_text);
			TextView contentTxt = (TextView) convertView.findViewById(R.id.content_text);
			RatingBar service_star = (RatingBar)(convertView.findViewById(R.id.service_star));
			TextView datetimeTxt = (TextView)(convertView.findViewById(R.id.comment_datetime));
			nameTxt.setText(String.format(userStr, commentInfo.getHideUsername()));
			contentTxt.setText(commentInfo.getContent());
			// The score is divided by 20 for the star bar, e.g. a score of 100 shows 5 stars.
			service_star.setRating(commentInfo.getScore()/20);
			// savedate is in seconds; the L suffix makes the product long, so a value such as
			// 1,700,000,000 does not overflow int when turned into milliseconds.
			datetimeTxt.setText(Util.formatDateTime(commentInfo.getSavedate()*1000L, "yyyy-MM-dd HH:mm:ss"));

			return convertView;
		}
	}

	/**
	 * listCount is taken when the request is sent, and the callback uses it to decide where new
	 * items go, even if the list changed in between.
	 */
	public synchronized void envoyCommentSyncRequest(final boolean down) {
		HealthDayLog.i(TAG, "envoyCommentSyncRequest()");
		final int listCount = envoyCommentList.size();
		String jsonData;
		try {
			JSONObject object = HealthDayApplication.getBaseJson(125);
			JSONObject body = new JSONObject();
			body.put("envoyuid", mEnvoyModel.getId());
			// Three query shapes follow: pull down on a non-empty list, pull up on a non-empty
			// list, and first load on an empty list.
			if (listCount > 0) {
				// 下拉
				if (down) {
					// 时间降序，从大到小，取最大的时间
					// 获取最新的数据
					body.put("st", envoyCommentList.get(0).getSavedate());
					body.put("et", "");
					body.put("c", 0);
					body.put("d", 1);
				} else { // 上拉
					// 时间降序，从大到小，取最小的时间
					EnvoyComment entity = envoyCommentList.get(listCount - 1);
					body.put("et", entity.getSavedate());

					Calendar mCalendar = Calendar.getInstance();
					// One year is subtracted from the last entry's time in milliseconds and the
					// result is turned back into seconds, e.g. 1,700,000,000 gives a start about
					// 31.5 million seconds earlier.
					mCalendar.setTimeInMillis(entity.getSavedate() * 1000L);
					// 一次取 年时间段以内数据
					mCalendar.add(Calendar.YEAR, -1);

					body.put("st", mCalendar.getTimeInMillis() / 1000);

					body.put("c", 0);
					body.put("d", 0);
				}
			} else {
				// With an empty list, the start is one year before now whatever the pull
				// direction, and the end is left empty.
				Calendar mCalendar = Calendar.getInstance();
				// 一次取一年时间段以内数据
				body.put("et", "");
				mCalendar.add(Calendar.YEAR, -1);
				body.put("st", mCalendar.getTimeInMillis() / 1000);
				body.put("et", "");
				body.put("c", 0);
				body.put("d", 0);
			}
			// These three keys carry the same values on every request, whatever the branch above.
			body.put("e", 10);
			body.put("s", "");
			body.put("type", 1);
			object.put("body", body);

			jsonData = object.toString();
			HealthDayLog.i(TAG, "==envoyCommentSyncRequest=jsonData=>"
					+ jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}

		StringEntity entity;
		try {
			entity = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}

		mRequestHandle = HttpUtil.post(getActivity(), Util.URI_APP_SERVER, entity,
				"application/json", new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// The refresh indicator is stopped before parsing, on both the success and
						// failure paths, so it never stays spinning.
						onRefreshComplete();
						if (responseBody.length > 0) {
							String result = new String(responseBody);
							HealthDayLog.i(TAG, "==onSuccess===="
									+ result);
							try {
								JSONObject jsonCmd = new JSONObject(result);
								int status = jsonCmd.getInt("status");
								// Here success is the integer 0; any other status leaves the list
								// unchanged.
								if (status == 0) {
									JSONObject objectBody = jsonCmd
											.getJSONObject("body");
									JSONArray array = objectBody
											.getJSONArray("list");
									successSyncEnvoyCommentList(array,
											listCount, down);
								}
							} catch (JSONException e1) {
								HealthDayLog.e(TAG,
										"========e1===" + e1.toString());
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

						HealthDayLog.i(TAG, "==onFailure===="
								+ error.toString());
						onRefreshComplete();
					}
				});
	}

	public void successSyncEnvoyCommentList(JSONArray array, int listCount,
			boolean down) {
		// A null array adds nothing, but the adapter is still notified.
		if (array != null) {
			try {
				List<EnvoyComment> result = JSON.parseObject(array.toString(),
						new TypeReference<List<EnvoyComment>>() {
						});

				int size = result.size();
				for (int i = 0; i < size; i++) {
					HealthDayLog.i(TAG, "successSyncEnvoyCommentList=" + result.get(i).toString());

					// A pull down on a non-empty list inserts each result at index 0, which
					// reverses their order at the top: results A, B become B, A ahead of the old
					// entries. A pull up or a first load appends in order.
					if (down) {
						if (listCount > 0) {
							envoyCommentList.add(0, result.get(i));
						} else {
							envoyCommentList.add(result.get(i));
						}
					} else {
						envoyCommentList.add(result.get(i));
					}
				}
			} catch (Exception e) {
				// Entries added before a parse error stay in the list, and the notify below still
				// runs.
				HealthDayLog.e(TAG, e.toString());
			}
		}
		mTaskAdapter.notifyDataSetChanged();
	}
}
