package com.teldatix.stub;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static com.teldatix.stub.StubState.obj;
import static com.teldatix.stub.StubState.ok;
import static com.teldatix.stub.StubState.status;
import static com.teldatix.stub.StubState.yuan;

/**
 * Stand-in for the mall and pay servers: the account's wallet, its pay-out accounts, recharges and envoy orders
 * (…/mall/apk/m1/*.php: the JSON envelope, string statuses "1"/"0"), the watch wallet (…/moneyapi/v1/*.php: form
 * params, answers {code, msg, data}, code 100 = ok) and the app server's pay-account commands 501/502/521.
 * A payment made outside the wallet (Alipay, WeChat) counts once {@link StubState#paid} is told it arrived.
 */
final class Mall {
    private static final String NOTIFY_URL = "https://manage.mall.example/mall/apk/m1/notify.php";

    private Mall() {
    }

    static JSONObject mall(StubState s, String name, JSONObject env, JSONObject b) {
        StubState.Account a = s.account(env.getIntValue("user"));
        if (a == null || a.token == null || !a.token.equals(env.getString("token"))) {
            return obj("status", "0", "body", obj("status", "0", "msg", "请重新登录"));
        }
        JSONObject order = s.find("order", "order_sn", b.get("order_sn"));
        switch (name) {
            case "usermoney.php":
                return mallOk(obj("status", "1", "user_money", yuan(a.money), "frozen_money", "0.00",
                        "rank_points", "0", "pay_points", "0", "gross_money", yuan(a.gross)));
            case "recharge.php":
                return mallOk(obj("status", "1", "order_sn", s.newOrder("recharge", a.uid, 0, cents(b.getString("money")))));
            case "alipayorder.php":
                return order == null ? fail() : mallOk(obj("out_trade_no", order.get("order_sn")));
            case "wxpayorder.php":
                return order == null ? fail() : mallOk(wxPay(s, order));
            case "notifyurl.php":
                return mallOk(StubState.list(java.util.Collections.singletonList(obj("url", NOTIFY_URL))));
            case "wxpayorderstatus.php":
            case "alipayorderstatus.php":
                return order == null ? fail() : mallOk(obj("status", order.getBooleanValue("paid") ? "1" : "0"));
            case "orderpay.php": { // pay an envoy order from the wallet
                if (order == null || order.getBooleanValue("paid")) {
                    return fail();
                }
                long cents = order.getLongValue("amount");
                if (cents > a.money) {
                    return mallOk(obj("status", "0", "msg", "余额不足"));
                }
                a.money -= cents;
                s.fundLog(a, -cents, "服务订单支付", "2");
                s.paid(order.getString("order_sn"));
                return mallOk(obj("status", "1"));
            }
            case "drawing.php": { // pay out to one of the account's pay accounts
                long cents = cents(b.getString("money"));
                if (payAccount(s, a, b) == null) {
                    return mallOk(obj("status", "0", "msg", "提现账户不存在"));
                }
                if (cents > a.money) {
                    return mallOk(obj("status", "0", "msg", "余额不足"));
                }
                a.money -= cents;
                s.fundLog(a, -cents, "提现", "1");
                return mallOk(obj("status", "1"));
            }
            case "useraccountloglist.php": { // newest first, older than et (ms)
                Long et = StubState.num(b, "et");
                List<JSONObject> logs = new ArrayList<>();
                List<JSONObject> all = s.rows("fundlog", "uid", a.uid);
                for (int i = all.size() - 1; i >= 0 && logs.size() < 10; i--) {
                    if (et == null || all.get(i).getLongValue("change_time") < et) {
                        logs.add(all.get(i));
                    }
                }
                return mallOk(obj("c", String.valueOf(logs.size()), "list", logs));
            }
            case "getpayaccont.php": {
                List<JSONObject> list = s.rows("payaccount", "uid", a.uid);
                return mallOk(obj("status", list.isEmpty() ? "0" : "1", "list", list));
            }
            case "addpayaccont.php":
                if (payAccount(s, a, b) != null) {
                    return fail();
                }
                addPayAccount(s, a, b, b.getString("pay_account_type"), "1".equals(b.getString("status")));
                return mallOk(new JSONObject());
            case "delpayaccont.php": {
                JSONObject p = payAccount(s, a, b);
                return s.rows("payaccount").remove(p) ? mallOk(new JSONObject()) : fail();
            }
            case "setdefaultpayaccont.php": {
                JSONObject p = payAccount(s, a, b);
                if (p == null) {
                    return fail();
                }
                makeDefault(s, a, p);
                return mallOk(new JSONObject());
            }
            case "verificationsend.php":
                s.sendSms(b.getString("pay_account_phone"));
                return mallOk(new JSONObject());
            case "verification.php":
                return mallOk(obj("status", s.checkSms(b.getString("pay_account_phone"), b.getString("pwd")) == 0 ? "1" : "0"));
            case "evgoods.php": {
                List<JSONObject> goods = s.rows("goods", "envoyid", b.get("id"));
                return mallOk(obj("c", goods.size(), "list", goods));
            }
            case "evorder.php":
                return envoyOrder(s, a, b);
            default:
                return fail();
        }
    }

    /** Books an envoy for a watch: "-1" with the booking already held when the times overlap one. */
    private static JSONObject envoyOrder(StubState s, StubState.Account a, JSONObject b) {
        JSONObject goods = s.find("goods", "goods_sn", b.get("goods_sn"));
        Integer did = s.didOfImei(b.getString("imei"));
        JSONObject envoy = s.find("envoy", "id", b.get("envoyuid"));
        if (goods == null || did == null || envoy == null) {
            return fail();
        }
        long start = b.getLongValue("starttime") / 1000;
        long end = b.getLongValue("endtime") / 1000;
        for (JSONObject o : s.rows("envoyorder", "envoyuid", b.get("envoyuid"))) {
            if (o.getString("imei").equals(b.getString("imei")) && "0,1,5".contains(o.getString("status"))
                    && o.getLongValue("startdate") < end && start < o.getLongValue("enddate")) {
                return obj("status", "-1", "body", obj("order_sn", o.get("orderid"),
                        "starttime", String.valueOf(o.getLongValue("startdate") * 1000),
                        "endtime", String.valueOf(o.getLongValue("enddate") * 1000)));
            }
        }
        long cents = cents(goods.getString("goods_price")) * Math.max(1, b.getIntValue("n"));
        String sn = s.newOrder("envoy", a.uid, did, cents);
        JSONObject m = s.member(did);
        s.add("envoyorder", obj("orderid", sn, "uid", a.uid, "did", did, "imei", b.get("imei"), "iscomment", 0,
                "startdate", start, "enddate", end, "status", 7, "isread", 0, "score", 0, "price", yuan(cents),
                "envoyuid", envoy.get("id"), "fullname", envoy.get("fullname"), "photo", envoy.get("photo"),
                "ordername", m.get("name"), "orderhead", m.get("head"), "orderphone", m.get("phone"),
                "subject", goods.get("goods_name"), "ordertype", 0));
        return mallOk(obj("order_sn", sn, "money", yuan(cents), "money_discount", "0.00", "order_amount", yuan(cents)));
    }

    /** The watch wallet: form params in, {code, msg, data} out. */
    static JSONObject money(StubState s, String name, JSONObject f) {
        int did = f.getIntValue("did");
        JSONObject order = s.find("order", "order_sn", f.get("order_sn"));
        switch (name) {
            case "getoldmoney.php": {
                JSONObject w = s.watchWallet(did);
                return moneyOk(w != null ? w : obj("status", 0, "user_money", 0, "gross_money", 0, "cash_money", 0,
                        "pay_points", 0, "rank_points", 0));
            }
            case "openoldmoney.php": // after the screen's real-name check: the watch's wallet opens, empty
                if (s.watchWallet(did) == null) {
                    s.openWatchWallet(did, 0);
                }
                return moneyOk("");
            case "recharge.php": // money in cents
                if (s.watchWallet(did) == null) {
                    return obj("code", 100402, "msg", "手表钱包未开通");
                }
                return moneyOk(obj("order_sn", s.newOrder("watch", f.getIntValue("uid"), did,
                        (long) Double.parseDouble(f.getString("money")))).toJSONString());
            case "alipayorder.php":
                return order == null ? obj("code", 100001, "msg", "订单不存在")
                        : moneyOk(obj("out_trade_no", order.get("order_sn")).toJSONString());
            case "wxpayorder.php":
                return order == null ? obj("code", 100001, "msg", "订单不存在") : moneyOk(wxPay(s, order).toJSONString());
            case "oldmoneyaccountlog.php":
            case "oldmoneyconsumptionlog.php": { // newest first, a page of pagesize
                boolean spent = name.startsWith("oldmoneyconsumption");
                List<JSONObject> logs = watchLogs(s, did, spent ? f.getLong("starttime") : null);
                int size = Math.max(1, f.getIntValue("pagesize"));
                int from = Math.min(logs.size(), (Math.max(1, f.getIntValue("pagenum")) - 1) * size);
                return moneyOk(new ArrayList<>(logs.subList(from, Math.min(logs.size(), from + size))));
            }
            case "oldmoneyconsumption.php": { // what the watch spent that day
                long sum = 0;
                List<JSONObject> logs = watchLogs(s, did, f.getLong("starttime"));
                for (JSONObject l : logs) {
                    sum += cents(l.getString("show_money"));
                }
                return moneyOk(obj("status", 1, "c", String.valueOf(logs.size()), "money", yuan(sum)).toJSONString());
            }
            default:
                return obj("code", 100001, "msg", "系统错误");
        }
    }

    /** The app server's pay-account commands: Alipay sign-in info (501), Alipay (502) and WeChat (521) binding. */
    static JSONObject app(StubState s, int cmd, JSONObject b, StubState.Account a) {
        switch (cmd) {
            case 501:
                return ok(obj("auth_info", "apiname=com.alipay.account.auth&app_id=stub&target_id=" + a.uid));
            case 502:
            case 521: {
                if (b.getString("code") == null || b.getString("code").isEmpty()) {
                    return obj("status", 3, "errmsg", "授权失败");
                }
                String type = cmd == 502 ? "1" : "2";
                s.rows("payaccount").removeIf(p -> p.getIntValue("uid") == a.uid && type.equals(p.getString("pay_account_type")));
                addPayAccount(s, a, b, type, true);
                return status(0);
            }
            default:
                return null;
        }
    }

    private static List<JSONObject> watchLogs(StubState s, int did, Long day) {
        List<JSONObject> logs = new ArrayList<>();
        for (JSONObject l : s.rows("watchlog", "did", did)) {
            boolean spending = l.getIntValue("change_type") != 0 && l.getIntValue("change_type") != 41;
            if (day == null || spending && sameDay(l.getLongValue("change_time"), day)) {
                logs.add(0, l);
            }
        }
        return logs;
    }

    private static boolean sameDay(long ms, long time) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(ms);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(time < 100000000000L ? time * 1000 : time);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    private static JSONObject wxPay(StubState s, JSONObject order) {
        JSONObject p = obj("status", "1", "partnerid", "stub", "prepayid", "wx" + order.get("order_sn"),
                "noncestr", Integer.toHexString(order.hashCode()), "timestamp", String.valueOf(StubState.now()),
                "url", NOTIFY_URL);
        p.put("sign", StubState.md5(p.toJSONString()).toUpperCase());
        return p;
    }

    private static JSONObject payAccount(StubState s, StubState.Account a, JSONObject b) {
        for (JSONObject p : s.rows("payaccount", "uid", a.uid)) {
            if (p.getString("pay_account").equals(b.getString("pay_account"))
                    && p.getString("pay_account_type").equals(b.getString("pay_account_type"))) {
                return p;
            }
        }
        return null;
    }

    private static void addPayAccount(StubState s, StubState.Account a, JSONObject b, String type, boolean isDefault) {
        JSONObject p = s.add("payaccount", obj("uid", a.uid, "pay_account", b.getString("pay_account"),
                "pay_account_type", type, "nickname", b.getString("pay_account_fullname"),
                "pay_account_fullname", b.getString("pay_account_fullname"),
                "pay_account_phone", b.containsKey("pay_account_phone") ? b.getString("pay_account_phone") : a.phone,
                "remark", b.containsKey("remark") ? b.getString("remark") : b.getString("code"), "status", "0"));
        if (isDefault) {
            makeDefault(s, a, p);
        }
    }

    /** One default ("status" "1") per account: the one payouts go to. */
    private static void makeDefault(StubState s, StubState.Account a, JSONObject p) {
        for (JSONObject o : s.rows("payaccount", "uid", a.uid)) {
            o.put("status", o == p ? "1" : "0");
        }
    }

    private static long cents(String yuan) {
        return new BigDecimal(yuan.trim()).movePointRight(2).longValue();
    }

    private static JSONObject mallOk(Object body) {
        return obj("status", "1", "body", body);
    }

    private static JSONObject fail() {
        return obj("status", "0", "body", obj("status", "0"));
    }

    private static JSONObject moneyOk(Object data) {
        return obj("code", 100, "msg", "ok", "data", data);
    }
}
