/*
 * Runs a two-step recharge for a watch account. onViewClicked passes the typed amount to recharge,
 * which checks it and the chosen pay mode, then posts did, uid and the amount in cents to create
 * an order. The order_sn from that reply goes to createAlipayOrderOrWeiXinOrder, which posts to
 * one of two order endpoints picked by the checked radio button. It then opens H5PayDemoActivity
 * with an out_trade_no, or WxH5PayActivity with a url through gotoWxPay. One progress dialog spans
 * both requests: it opens before the first and is dismissed on each path that ends the chain.
 */
package com.teldatix.guardiancloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.teldatix.custom.view.CircleImageView;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.bean.EventCenter;
import com.teldatix.guardiancloud.http.BaseResponse;
import com.teldatix.guardiancloud.http.RequestCallback;
import com.teldatix.guardiancloud.pay.H5PayDemoActivity;
import com.teldatix.guardiancloud.pay.WxH5PayActivity;
import com.teldatix.guardiancloud.util.EditInputMoneyFilter;
import com.teldatix.guardiancloud.util.ImageUtil;
import com.loopj.android.http.RequestParams;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class RechrageActivity extends BaseActivity {
    /** 支付宝支付*/
    private static final int TYPE_ALIPAY = 0;
    /** 微信支付*/
    private static final int TYPE_WXPAY = 1;
    /** 微信下单返回的地址*/
    private String notifyUrl;

    /**
     * Filled by RechrageActivity_ViewBinding from the layout; unbind sets these fields back to
     * null, so they must not be used after bindings are cleared.
     */
    CircleImageView mHeadImg;
    TextView mTvWatchName;
    EditText mEtMoney;
    RadioButton mTvAlipay;
    RadioButton mTvWxpay;
    RadioGroup mRgMode;
    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rechrage);
        ButterKnife.bind(this);
        ActionBar actionBar = getSupportActionBar();
        // Inflated with a null parent, so the root's own layout attributes are dropped and its
        // size comes from the LayoutParams passed to setCustomView below.
        View contentLayout = getLayoutInflater().inflate(R.layout.custom_actionbar_layout, null);
        TextView actionBarTitle = (TextView) contentLayout.findViewById(R.id.custom_actionbar_title);
        ImageView actionBarBack = (ImageView) contentLayout.findViewById(R.id.custom_actionbar_back);
        actionBarTitle.setText(R.string.rechrage);
        actionBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        actionBar.setCustomView(contentLayout);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        actionBar.setCustomView(contentLayout, layoutParams);
        // setDisplayOptions replaces the whole option set with DISPLAY_SHOW_CUSTOM alone, which
        // clears the title and home flags; the two calls after it set that same state explicitly.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
    }

    @Override
    protected void initButterKnife() {
        super.initButterKnife();
        ButterKnife.bind(this);
    }

    @Override
    protected void initView() {
        // Input passes through EditInputMoneyFilter as it is typed, before recharge parses the
        // text with Double.valueOf.
        mEtMoney.setFilters(new InputFilter[]{new EditInputMoneyFilter()});
    }

    @Override
    protected void initData() {
        // Name and head image come from the extras watch_name and watch_head; getStringExtra
        // yields null for a missing extra, and that null is passed on as is.
        if (getIntent() != null) {
            mTvWatchName.setText(getIntent().getStringExtra("watch_name"));
            String headPath = getIntent().getStringExtra("watch_head");
            ImageUtil.getInstance().loadImage(this, headPath, mHeadImg);
        }
        mRgMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                Util.hiedKeyBorder(RechrageActivity.this);
            }
        });
    }

    /**
     * Validates the amount and pay mode, then posts the recharge. The amount is sent in whole cents:
     * "12.5" is sent as "1250".
     */
    private void recharge(final String balance) {
        // Read before any check; 0 is the fallback when the preference use_uid is missing, and
        // that 0 is sent unchanged.
        int uid = Util.getPrefKeyValue("use_uid", 0);

        /**
         * 1.input check
         */
        if (TextUtils.isEmpty(balance)) {
            showToast("请输入金额");
            return;
        }
        final Double doublePrize = Double.valueOf(balance);
        // An amount that parses to zero, such as "0" or "0.00", stops here with a toast.
        if (doublePrize * 100 == 0) {
            showToast("输入的金额必须大于0元");
            return;
        }
        if (!mTvAlipay.isChecked() && !mTvWxpay.isChecked()) {
            showToast(R.string.input_select_rechrage_mode);
            return;
        }
        // With mDid at zero the method returns without a toast or dialog, so the tap shows no
        // response.
        if (mDid == 0) {
            return;
        }

        // The dialog stays open through this request and the order request that follows; each
        // failure branch dismisses it, and the second callback dismisses it on a reply.
        showProgressDialog("充值中...");
        HealthDayLog.i("BaseActivity", "myAssetsRequest()");
        RequestParams params = new RequestParams();
        params.put("did", mDid);
        params.put("uid", uid);
        // Rounding after scaling absorbs binary error: "0.07" times 100 gives 7.000000000000001,
        // which Math.round turns into 7.
        params.put("money", String.valueOf(Math.round(doublePrize * 100)));

        HttpUtil.php_post("https://pay.example/moneyapi/v1/recharge.php", params, new RequestCallback<BaseResponse<String>>() {
            @Override
            public void onSuccess(final BaseResponse<String> response) {
                if (response != null) {
                    // Only code 100 moves on to the order step; any other code is handed to
                    // handleStatus after the dialog closes.
                    if (response.getCode() == 100) {
                        String jsonData = response.getData();
                        try {
                            JSONObject jsonObject = new JSONObject(jsonData);
                            String order_sn = jsonObject.getString("order_sn");
                            // The dialog is left open here; createAlipayOrderOrWeiXinOrder closes
                            // it when its own request finishes.
                            createAlipayOrderOrWeiXinOrder(order_sn, doublePrize);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dismissDialog();
                            showToast(R.string.data_parsing_exception);
                        }
                    } else {
                        dismissDialog();
                        handleStatus(response.getCode());
                    }
                } else {
                    dismissDialog();
                    showToast(R.string.system_error);
                }
            }

            @Override
            public void onFailed(int failType) {
                dismissDialog();
                showToast(R.string.system_error);
            }
        });
    }

    private void createAlipayOrderOrWeiXinOrder(final String order_sn, final Double doublePrize) {
        RequestParams params = new RequestParams();
        params.put("order_sn", order_sn);
        //支付宝或微信生成订单接口
        String url = mTvAlipay.isChecked() ? "https://pay.example/moneyapi/v1/alipayorder.php" : "https://pay.example/moneyapi/v1/wxpayorder.php";
        HttpUtil.php_post(url, params, new RequestCallback<BaseResponse<String>>() {
            @Override
            public void onSuccess(final BaseResponse<String> response) {
                dismissDialog();
                if (response != null) {
                    if (response.getCode() == 100) {
                        String jsonData = response.getData();
                        try {
                            JSONObject jsonObject = new JSONObject(jsonData);
                            // The pay mode is read again when the reply arrives, so it follows the
                            // radio buttons at that moment, not at send time; with neither
                            // checked, no pay screen opens.
                            if (mTvAlipay.isChecked()) {
                                String out_trade_no = jsonObject.getString("out_trade_no");
                                HealthDayLog.i("BaseActivity", "===out_trade_no===" + out_trade_no);
                                Intent intent = new Intent();
                                intent.setClass(mContext, H5PayDemoActivity.class);
                                intent.putExtra("OUT_TRADE_NO", out_trade_no);
                                startActivity(intent);

                            } else if (mTvWxpay.isChecked()) {
                                if (jsonObject.has("url")) {
                                    notifyUrl = jsonObject.getString("url");
                                }
                                // getString throws JSONException when any of these keys is
                                // missing, which ends in the catch below with a toast.
                                String partnerid = jsonObject.getString("partnerid");
                                String prepayid = jsonObject.getString("prepayid");
                                String noncestr = jsonObject.getString("noncestr");
                                String timestamp = jsonObject.getString("timestamp");
                                String sign = jsonObject.getString("sign");
                                String url = jsonObject.getString("url");

                                HealthDayLog.i("BaseActivity", "=alipay_orderid=" + partnerid + ",=prepayid=" + prepayid
                                        + ",=noncestr=" + noncestr + ",=timestamp=" + timestamp + "=sign="
                                        + sign + "=url=" + url);
                                // Only url reaches the pay screen; the other fields read above go
                                // only to the log line.
                                gotoWxPay(url);
                            }

                        } catch (JSONException e) {
                            dismissDialog();
                            e.printStackTrace();
                            showToast(R.string.data_parsing_exception);
                        }
                    } else {
                        // No dismiss is needed on this path, since the dialog was closed at the
                        // top of onSuccess.
                        handleStatus(response.getCode());
                    }
                } else {
                    dismissDialog();
                    showToast(R.string.system_error);

                }
            }

            @Override
            public void onFailed(int failType) {
                dismissDialog();
                showToast(R.string.system_error);
            }
        });
    }

    /**
     * Opens WxH5PayActivity with the order url under the extra key URL.
     */
    private void gotoWxPay(String url) {
        //跳到微信充值
        Intent intent = new Intent();
        intent.setClass(mContext, WxH5PayActivity.class);
        intent.putExtra("URL", url);
        startActivity(intent);
    }

    /**
     * Called for tv_btn clicks by RechrageActivity_ViewBinding; it passes the raw text, so every
     * check happens in recharge.
     */
    public void onViewClicked() {
        recharge(mEtMoney.getText().toString());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onNetStateChange(EventCenter eventCenter) {
        // Only code 215 closes the screen; a null event or any other code is ignored.
        if (eventCenter != null && eventCenter.getCode() == 215) {
            finish();
        }
    }

    @Override
    protected boolean isRegisterEventBus() {
        // Returns true for every instance; onNetStateChange above is the subscriber method this
        // screen declares.
        return true;
    }
}
