/*
 * Plain holder for one fund-log row, filled field by field from the list response in
 * FundDetailsActivity; every value stays the server's string except change_time, which is parsed
 * to a long and shown as epoch milliseconds.
 */
package com.teldatix.guardiancloud.wallet;

public class FundDetail {
    public String log_id;//主键ID
    public String user_money;//会员余额
    public String frozen_money;//冻结资金
    public String show_money;//显示资金
    public String rank_points;//会员等级积分
    public String pay_points;//会员消费积分
    public long change_time;//时间
    public String change_desc;//变更说明
    public String change_type;//变更类型
    public String is_pay;//是否支出
    public String status;//审核状态
    public String pic;//图片

    /**
     * 变动类型标识
     */
    public static final String TYPE_RECHARGE = "0";
    /**
     * The only change type the list screen checks, and the only one that gets a withdrawal status
     * label.
     */
    public static final String TYPE_TO_CASH = "1";
    public static final String TYPE_ADMIN_MODIFY = "2";
    public static final String TYPE_BUY_GOODS = "21";
    public static final String TYPE_BASEIC_INCOME = "11";
    public static final String TYPE_RECOMMENDED_INCOME = "14";
    public static final String TYPE_INCENTIVE_INCOME = "12";
    public static final String TYPE_DERIVATIVE_INCOME = "13";
    public static final String TYPE_OTHER_INCOME = "19";
    public static final String TYPE_BUY_ENVOY = "31";
    public static final String TYPE_OTHER = "99";
}
