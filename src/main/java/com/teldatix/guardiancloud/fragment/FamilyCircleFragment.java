/*
 * Shows one watch's circle chat from a cursor over the chatmsg rows for mDid and keeps it current
 * with a content observer that swaps in a fresh cursor and scrolls to the newest message. Each
 * time the screen resumes, the watch's messages are marked read and the member list is fetched
 * again from the server into userinfo. onDestroyView undoes what onCreateView set up: it
 * unregisters the observer and releases the adapter's cursor.
 */
package com.teldatix.guardiancloud.fragment;

import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.chat.ChatMsgAdapter;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.healthdb.HealthSettings;
import com.teldatix.guardiancloud.model.UserInfo;
import com.teldatix.guardiancloud.util.NetworkHandleUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The family circle of one watch (extra DEV_DID of FamilyCircleSlideActivity): the group's
 * messages kept in table chatmsg (filled by PushService), oldest first, in ChatMsgAdapter bubbles.
 * The list follows the table while shown, and the messages count as read once seen.
 */
public class FamilyCircleFragment extends Fragment {
	private int mDid;
	private ListView mListView;
	private ChatMsgAdapter mAdapter;

	/**
	 * The observer is registered on the whole chatmsg URI with descendants, so a change to any
	 * row, for any watch, re-runs the query for mDid. The null check makes a late notice after
	 * onDestroyView a no-op.
	 */
	private final ContentObserver mChatMsgObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			if (mAdapter != null) {
				mAdapter.changeCursor(HealthControl.getInstance().getChatMsgs(mDid));
				mListView.setSelection(mAdapter.getCount() - 1);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without the extra, mDid is 0.
		mDid = getActivity().getIntent().getIntExtra("DEV_DID", 0);
		View view = inflater.inflate(R.layout.fragment_family_circle, container, false);
		mListView = (ListView) view.findViewById(R.id.family_circle_listview);
		int width = getResources().getDisplayMetrics().widthPixels;
		mAdapter = new ChatMsgAdapter(getActivity(), String.valueOf(Util.getPrefKeyValue("use_uid", 0)), width,
				HealthControl.getInstance().getChatMsgs(mDid));
		mListView.setAdapter(mAdapter);
		// Rows come oldest first, so selecting the last position shows the newest message.
		mListView.setSelection(mAdapter.getCount() - 1);
		getActivity().getContentResolver().registerContentObserver(HealthSettings.ChatMsg.CONTENT_URI, true,
				mChatMsgObserver);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		HealthControl.getInstance().updateMsgReadState(mDid);
		getCircleMembers();
	}

	@Override
	public void onDestroyView() {
		// The observer is unregistered before the cursor is dropped, so no change notice can swap
		// a cursor into an adapter that is being released.
		getActivity().getContentResolver().unregisterContentObserver(mChatMsgObserver);
		mAdapter.changeCursor(null);
		mAdapter = null;
		super.onDestroyView();
	}

	/** Keeps the circle's members (cmd 203) in table userinfo, which the menu (FamilyMembersFragment) lists. */
	private void getCircleMembers() {
		JSONObject body = new JSONObject();
		try {
			body.put("did", mDid);
		} catch (JSONException e) {
			return;
		}
		NetworkHandleUtil.sendCMDToServer(Util.URI_APP_SERVER, 203, body, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					JSONObject json = new JSONObject(response.body().string());
					// Only status 0 replaces the watch's members: the old userinfo rows for mDid
					// are deleted, then each list entry is added. A failed request or a non-zero
					// status leaves the table as it was.
					if (json.getInt("status") == 0) {
						JSONArray list = json.getJSONObject("body").getJSONArray("list");
						HealthControl.getInstance().deleteUserInfoByDid(mDid);
						for (int i = 0; i < list.length(); i++) {
							HealthControl.getInstance().addUserInfo(new UserInfo(mDid, list.getJSONObject(i)));
						}
					}
				} catch (JSONException e) {
				}
			}
		});
	}
}
