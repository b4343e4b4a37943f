/*
 * Lists the user records that HealthControl.getUserInfoByImei returns for one device id, shown in
 * a ListView through a CursorAdapter. The id comes from the hosting activity's DEV_DID intent
 * extra. The fragment owns the query cursor: it closes any previous cursor before querying again
 * in onCreateView, and it closes the last one in onDestroy.
 */
package com.teldatix.guardiancloud.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.model.UserInfo;
import com.teldatix.guardiancloud.util.ImageUtil;
import com.teldatix.slidingmenu.SlidingMenu;

public class FamilyMembersFragment extends Fragment  {
	private static final String TAG = "MenuFragment";
	SlidingMenu mSlidingMenu;
	Cursor userCur;
	ListView mListView;
	private ImageView backImageView;

	private int mDid;
	private String mMemberName;

	public void setSlidingMenu(SlidingMenu slidingMenu) {
		this.mSlidingMenu = slidingMenu;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}



	@Override
	public void onDestroy() {
		super.onDestroy();
		if(userCur!=null){
			userCur.close(); 
		}
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Intent intent = getActivity().getIntent();
		// When the extra is missing the default 0 is used, and the query still runs with it.
		mDid = intent.getIntExtra("DEV_DID", 0);
		mMemberName = intent
				.getStringExtra("MEMBER_KICKNAME");

		View layout = inflater.inflate(R.layout.fragment_familymembers, null);

		mListView = (ListView) layout.findViewById(R.id.listview);
		// onCreateView can run again for the same fragment after its view is destroyed, so the old
		// cursor is closed before being replaced.
		if (userCur != null) {
			userCur.close();
		}
		userCur = HealthControl.getInstance().getUserInfoByImei(
				mDid);
		TaskCursorAdapter tca = new TaskCursorAdapter(getActivity(), userCur);
		mListView.setAdapter(tca);
		
		return layout;
	};

	

	/**
	 * newView only inflates a row and bindView fills every field, so a recycled row is fully
	 * overwritten on each bind.
	 */
	class TaskCursorAdapter extends CursorAdapter {
		
		private LayoutInflater mFactory;
		HealthControl hc = HealthControl.getInstance();

		public TaskCursorAdapter(Context context, Cursor c) {
			super(context, c);
			mFactory = LayoutInflater.from(context);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView accountTextView = (TextView) view
					.findViewById(R.id.device_img);
			TextView nameTextView = (TextView) view
					.findViewById(R.id.wearer_name);
			ImageView headImageView = (ImageView) view
					.findViewById(R.id.wearer_img);
			// UserInfo is built from the row the cursor currently points at.
			UserInfo ui = new UserInfo(cursor);

			accountTextView.setText(ui.getUseraccount());
			// Type 3 accounts show their full name; every other type shows the name field.
			if (ui.getType() == 3) {
				nameTextView.setText(ui.getFullname());
			} else {
				nameTextView.setText(ui.getName());
			}

			// With no head image the default picture is set explicitly, which also replaces the
			// image a recycled row held before.
			if (ui.getHead() != null) {
				ImageUtil.getInstance().loadImage(
						getActivity(), ui.getHead(), headImageView);
			} else {
				headImageView.setImageResource(R.drawable.default_man_img);
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// attachToRoot is false because the ListView adds the row itself; passing parent still
			// applies its layout params.
			return mFactory.inflate(R.layout.family_member_list_item, parent,
					false);
		}
	}

}
