/*
 * Activity whose view and data hooks are empty and set no layout.
 */
package com.teldatix.guardiancloud.activity;

public class WalletFundDetailsActivity extends BaseActivity {

	@Override
	protected void initView( ) {}

	@Override
	protected void initData() {

	}
}
