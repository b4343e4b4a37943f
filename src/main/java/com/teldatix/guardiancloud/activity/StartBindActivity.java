/*
 * First step of binding a device: the bind button opens StartScanActivity, while the label and
 * action of the second button depend on the boolean "DM" extra of the starting intent. With "DM"
 * true the button reads "购买" and opens HealthStoreActivity; otherwise it reads "进入" and calls
 * goToThenKill with HomeActivity.
 */
package com.teldatix.guardiancloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HealthStoreActivity;
import com.teldatix.guardiancloud.HomeActivity;
import com.teldatix.guardiancloud.R;

public class StartBindActivity extends BaseActivity {

	Button alreadyBootBtn;
	Button noWatchBtn;

	private ImageView mBtnBack;
	/**
	 * Read from the intent in onCreate and false when the extra is absent; both the button label
	 * in initView and the click handler below depend on it.
	 */
	boolean comeFromDM = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intentData = getIntent( );
		comeFromDM = intentData.getBooleanExtra( "DM",  false);
		HealthDayLog.i("StartBindActivity", "comeFromDM " + comeFromDM);

		setContentView(R.layout.startbind_layout);
	}


	@Override
	protected void initView( ) {
		View view = initActionbar( R.layout.custom_actionbar_layout );
		((TextView) view.findViewById( R.id.custom_actionbar_title )).setText( R.string.bind_title);
		mBtnBack = (ImageView)view.findViewById( R.id.custom_actionbar_back );

		alreadyBootBtn = (Button) findViewById( R.id.boot_already_btn);
		alreadyBootBtn.setText(R.string.bind_title);
		noWatchBtn = (Button) findViewById( R.id.no_watch_btn);
		if (comeFromDM) {
			noWatchBtn.setText("购买");
		} else {
			noWatchBtn.setText("进入");
		}
    }

	@Override
	protected void initData() {

	}

	@Override
	protected void initListener( ) {
		super.initListener( );

		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish( );
			}
		});

		alreadyBootBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				nextToScan();
			}
		});

		noWatchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (comeFromDM) {
					nextToShop();
				} else {
					// goToThenKill is used here, while the other two buttons use a plain
					// startActivity and leave this screen on the back stack.
					goToThenKill(HomeActivity.class);
				}
			}
		});
	}

	/**
	 * The action bar's home item closes this screen, the same as the back icon does.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int i = item.getItemId();
		if (i == android.R.id.home) {
			finish( );
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void nextToScan() {
		Intent intent = new Intent();
		intent.setClass( StartBindActivity.this, StartScanActivity.class );
		startActivity( intent );
	}

	private void nextToShop() {
		Intent intent = new Intent();
		intent.setClass( StartBindActivity.this, HealthStoreActivity.class );
		startActivity( intent );
	}

	/**
	 * Returns true without adding any items, so the options menu is enabled but empty.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
