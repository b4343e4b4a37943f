package com.teldatix.guardiancloud.pay;

/**
 * WeChat H5 payment: shows the pay page whose address the pay server's wxpayorder answer gave
 * (extra URL). The page hands over to WeChat through a weixin:// link, which H5PayDemoActivity
 * opens with ACTION_VIEW.
 */
public class WxH5PayActivity extends H5PayDemoActivity {
    @Override
    protected String getPayUrl() {
        return getIntent().getStringExtra("URL");
    }

    @Override
    protected int getPayTitle() {
        return com.teldatix.guardiancloud.R.string.wx_h5_pay_title;
    }
}
