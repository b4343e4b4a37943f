/*
 * Wallet values held as raw longs with plain getters and setters. Only the user balance is
 * converted when it is read.
 */
package com.teldatix.guardiancloud.bean;

import com.teldatix.guardiancloud.Util;

/**
 * Description: 钱包相关属性
 */
public class WalletBean {
    private long user_money;
    private long gross_money;//累计充值金额
    private long status;
    private long cash_money;//现金账户
    private long pay_points;
    private long rank_points;


    /**
     * Returns Util.getRMB applied to the stored long, as a string. The setter takes the raw long,
     * so a value read here cannot be passed straight back to setUser_money.
     */
    public String getUser_money() {
        return Util.getRMB(user_money).toString();
    }

    public void setUser_money(long user_money) {
        this.user_money = user_money;
    }

    public long getGross_money() {
        return gross_money;
    }

    public void setGross_money(long gross_money) {
        this.gross_money = gross_money;
    }

    public long getStatus() {
        return status;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public long getCash_money() {
        return cash_money;
    }

    public void setCash_money(long cash_money) {
        this.cash_money = cash_money;
    }

    public long getPay_points() {
        return pay_points;
    }

    public void setPay_points(long pay_points) {
        this.pay_points = pay_points;
    }

    public long getRank_points() {
        return rank_points;
    }

    public void setRank_points(long rank_points) {
        this.rank_points = rank_points;
    }
}
