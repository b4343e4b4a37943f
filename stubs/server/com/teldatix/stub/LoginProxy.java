package com.teldatix.stub;

import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

import static com.teldatix.stub.StubState.obj;
import static com.teldatix.stub.StubState.ok;
import static com.teldatix.stub.StubState.status;

/**
 * Stand-in for the login proxy (…/cgi-bin/loginproxy.cgi, under every host the code names it): SMS codes,
 * registration, login, password reset and account removal, over the accounts {@link StubState} holds.
 */
final class LoginProxy {
    private LoginProxy() {
    }

    static JSONObject handle(StubState s, JSONObject env, JSONObject b) {
        switch (env.getIntValue("cmd")) {
            case 10: { // send a code; 20 while the last one is under a minute old
                String phone = b.getString("phone");
                Object[] last = s.sms.get(phone);
                if (last != null && System.currentTimeMillis() - (Long) last[1] < 60_000) {
                    return status(20);
                }
                s.sendSms(phone);
                return status(0);
            }
            case 9: // check a code
                return status(s.checkSms(b.getString("phone"), b.getString("verifycode")));
            case 11: { // register a phone whose code cmd 9 accepted
                String phone = b.getString("username");
                if (s.account(phone) != null) {
                    return status(16);
                }
                if (!s.verified(phone)) {
                    return status(23);
                }
                s.sms.remove(phone);
                s.addAccountMd5(phone, b.getString("pwd"));
                return status(0);
            }
            case 12: { // login: a new token (the old one answers 18 from now on)
                StubState.Account a = s.account(b.getString("username"));
                if (a == null) {
                    return status(15);
                }
                if (!a.pwd.equalsIgnoreCase(b.getString("pwd"))) {
                    return status(17);
                }
                a.token = UUID.randomUUID().toString().replace("-", "");
                return ok(obj("token", a.token, "uid", a.uid, "serverip", "127.0.0.1", "serverport", s.pushPort));
            }
            case 15: { // new password with a code
                StubState.Account a = s.account(b.getString("username"));
                if (a == null) {
                    return status(15);
                }
                int st = s.checkSms(a.phone, b.getString("verifycode"));
                if (st == 0) {
                    s.sms.remove(a.phone);
                    a.pwd = b.getString("newpwd");
                }
                return status(st);
            }
            case 310: { // remove the logged-in account, with a code
                StubState.Account a = s.account(env.getIntValue("user"));
                if (a == null || !a.phone.equals(b.getString("account"))) {
                    return obj("status", 15, "errmsg", "用户不存在");
                }
                if (!String.valueOf(a.token).equals(env.getString("token"))) {
                    return obj("status", 18, "errmsg", "登录已失效");
                }
                int st = s.checkSms(a.phone, b.getString("validationCode"));
                if (st != 0) {
                    return obj("status", st, "errmsg", st == 21 ? "验证码已过期" : "验证码错误");
                }
                s.accounts.remove(a.phone);
                for (Integer did : s.didsOf(a.uid)) {
                    s.bindings.get(did).remove(a.uid);
                }
                return status(0);
            }
            default:
                return status(19);
        }
    }
}
