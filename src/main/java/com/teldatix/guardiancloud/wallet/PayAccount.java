package com.teldatix.guardiancloud.wallet;

/**
 * A bound pay account. pay_account_type holds TYPE_ALIPAY or TYPE_WXPAY.
 */
public class PayAccount {
    public String nickname;//昵称
    public String pay_account;//支付账号
    public String pay_account_type;//支付账号类型
    public String pay_account_fullname;//支付账号实名
    public String pay_account_phone;//绑定手机号
    public String remark;//备注
    public String status;//状态

    public static final String TYPE_ALIPAY = "1";//支付宝
    public static final String TYPE_WXPAY = "2";//微信
}
