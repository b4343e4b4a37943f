/*
 * Second step of binding, offering either code scanning with CaptureActivity or IMEI entry in
 * InputImeiActivity. Scanning needs the camera permission. When that permission is not yet held,
 * the request's result comes back through onRequestPermissionsResult under request code 100, which
 * retries the scan on a grant.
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

import com.google.zxing.activity.CaptureActivity;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.util.PermissionUtil;

import pub.devrel.easypermissions.EasyPermissions;

public class StartScanActivity extends BaseActivity {

	Button alreadyScanBtn;
	Button imeiInputBtn;

	private TextView mCustomTitle;
    private ImageView mBtnBack;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int i = item.getItemId();
		if (i == android.R.id.home) {
			finish( );
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.startscan_layout);
	}


	@Override
	protected void initView( ) {
		View view = initActionbar( R.layout.custom_actionbar_layout );
		mCustomTitle = (TextView) view.findViewById( R.id.custom_actionbar_title );
		mBtnBack = (ImageView)view.findViewById( R.id.custom_actionbar_back );

		alreadyScanBtn = (Button) findViewById( R.id.scan_already_btn);

		imeiInputBtn = (Button) findViewById( R.id.imei_input_btn);

	}

	@Override
	protected void initData() {
		mCustomTitle.setText(R.string.bind_title);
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

		alreadyScanBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				nextToCapture();
			}
		});

		imeiInputBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextToInputImei();
			}
		});
	}

	/**
	 * Asks for the camera permission and then checks it; when the permission is not held yet this
	 * returns, and the scan resumes only from onRequestPermissionsResult.
	 */
	private void nextToCapture() {
		String[] perms = {"android.permission.CAMERA"};
		PermissionUtil.requestPermissions( this, perms, 100 );
		if (!EasyPermissions.hasPermissions( this, perms )) {
			return;
		}
		startActivity( new Intent( StartScanActivity.this, CaptureActivity.class ) );
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult( requestCode, permissions, grantResults );
		// The code 100 must match the one passed in nextToCapture. On a grant, nextToCapture runs
		// again and now passes the permission check; otherwise a permission-denied toast is shown.
		if (requestCode == 100) {
			if (EasyPermissions.hasPermissions( this, permissions )) {
				nextToCapture();
			} else {
				showToast( R.string.permission_denied );
			}
		}
	}

	private void nextToInputImei() {
		Intent intent = new Intent();
		intent.setClass(StartScanActivity.this, InputImeiActivity.class);
		startActivity(intent);
	}

	/**
	 * As on the bind screen, returning true with no items gives an enabled but empty options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
