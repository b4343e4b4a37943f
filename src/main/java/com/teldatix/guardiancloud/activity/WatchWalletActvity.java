/*
 * Shows one device's wallet balance and opens its recharge and fund-detail screens. The balance
 * first comes from the "user_money" intent extra. It is then refreshed from the server on every
 * resume and whenever an EventCenter with code 215 arrives. initData writes into title, which
 * onCreate sets, and mTvBalance, which ButterKnife binds, so it only works after both have run.
 * Both screens opened from here get the device id mDid as "DEV_DID", and the recharge screen also
 * gets the name and head extras.
 */
package com.teldatix.guardiancloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.bean.EventCenter;
import com.teldatix.guardiancloud.bean.WalletBean;
import com.teldatix.guardiancloud.http.BaseResponse;
import com.teldatix.guardiancloud.http.RequestCallback;
import com.loopj.android.http.RequestParams;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description 老人钱包
 */
public class WatchWalletActvity extends BaseActivity {

    /**
     * Bound to R.id.tv_balance by WatchWalletActvity_ViewBinding; it stays null until
     * ButterKnife.bind has run.
     */
    TextView mTvBalance;
    /**
     * Set only from the intent extra and used only for the first display; later server values go
     * straight to mTvBalance.
     */
    private String user_money;
    private String watch_name;
    /**
     * Kept only so that it can be forwarded to the recharge screen along with watch_name.
     */
    private String watch_head;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        // Inflated with a null parent, so its size comes from the ActionBar.LayoutParams passed
        // below, which fill the bar and centre the view.
        View custom_view = getLayoutInflater().inflate(R.layout.custom_actionbar_layout, null);
        title = (TextView) custom_view.findViewById(R.id.custom_actionbar_title);
        ImageView back = (ImageView) custom_view.findViewById(R.id.custom_actionbar_back);
        // The custom view provides its own back arrow, because the home area is hidden a few lines
        // below.
        back.setOnClickListener(v -> finish());

        actionBar.setCustomView(custom_view);
        actionBar.setCustomView(custom_view, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // With DISPLAY_SHOW_CUSTOM as the only flag, the default title and home icon are replaced
        // by the custom view.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        setContentView(R.layout.activity_watch_wallet);
    }

    @Override
    protected void initButterKnife() {
        super.initButterKnife();
        // Fills mTvBalance and attaches the click listeners of both rows through
        // WatchWalletActvity_ViewBinding.
        ButterKnife.bind(this);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        if (getIntent() != null) {
            // getStringExtra gives null for an absent extra, and the concatenation below then
            // shows the text "null" after the currency sign.
            user_money = getIntent().getStringExtra("user_money");
            watch_name = getIntent().getStringExtra("watch_name");
            watch_head = getIntent().getStringExtra("watch_head");
            // The balance passed in is shown at once; getOldWallet overwrites it when its request
            // succeeds.
            mTvBalance.setText("￥" + user_money);
            // R.string.wallet is a format string that takes the watch name as its argument.
            title.setText(getString(R.string.wallet, watch_name));
        }
    }

    @Override
    protected boolean isRegisterEventBus() {
        return true;
    }

    /**
     * The binding class routes both rows here; the view id picks the target screen.
     */
    public void onViewClicked(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.ll_rechrage:
                intent = new Intent(this, RechrageActivity.class);
                intent.putExtra("DEV_DID", mDid);
                intent.putExtra("watch_name", watch_name);
                intent.putExtra("watch_head", watch_head);
                startActivity(intent);
                break;
            case R.id.ll_fund_detail:
                intent = new Intent(this, WatchWalletFundDetailsActivity.class);
                intent.putExtra("DEV_DID", mDid);
                startActivity(intent);
                break;

        }
    }

    /**
     * Posts the device id and user id and shows the returned balance only when the code is 100 and
     * the data status is 1. Other codes go to handleStatus, while a failure or another status
     * leaves the text unchanged. An id of 0 sends nothing.
     */
    private void getOldWallet(int id) {
        if (id != 0) {
            RequestParams params = new RequestParams();
            params.put("did", id);
            params.put("uid", Util.getUID());
            HttpUtil.php_post("https://manage.wallet.example/moneyapi/v1/getoldmoney.php",
                    params, new RequestCallback<BaseResponse<WalletBean>>() {

                        @Override
                        public void onFailed(int statusCode) {
                        }

                        @Override
                        public void onSuccess(BaseResponse<WalletBean> response) {
                            if (response != null) {
                                if (response.getCode() == 100) {
                                    if (response.getData().getStatus() == 1) {
                                        // Replaces the intent value, so after the first successful
                                        // call the screen shows the server balance.
                                        mTvBalance.setText("￥" + response.getData().getUser_money());
                                    }
                                } else {
                                    handleStatus(response.getCode());
                                }
                            }
                        }
                    });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips the request for an unset device id, so the intent value stays on screen.
        if (mDid != 0) {
            getOldWallet(mDid);
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetStateChange(EventCenter event) {
        if (null == event) {
            return;
        }
        // 215: wallet balance changed
        if (event.getCode() == 215) {
            // Refreshes in place without reopening the screen; getOldWallet itself ignores an mDid
            // of 0.
            getOldWallet(mDid);
        }
    }
}
