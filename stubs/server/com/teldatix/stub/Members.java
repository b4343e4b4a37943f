package com.teldatix.stub;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.teldatix.stub.StubState.list;
import static com.teldatix.stub.StubState.obj;
import static com.teldatix.stub.StubState.ok;
import static com.teldatix.stub.StubState.status;

/**
 * Stand-in for the app server's account and member commands: binding watches by IMEI, the members (wearers) bound to
 * an account and their profiles, the account's own profile, and the watch's contact lists.
 */
final class Members {
    private Members() {
    }

    static JSONObject handle(StubState s, JSONObject env, JSONObject b, StubState.Account a) {
        int did = b.getIntValue("did");
        switch (env.getIntValue("cmd")) {
            case 51: { // the members bound to this account
                List<JSONObject> members = new ArrayList<>();
                for (int d : s.didsOf(a.uid)) {
                    members.add(s.memberFor(a.uid, d));
                }
                return ok(list(members));
            }
            case 26: { // bind by IMEI: the first binder is the admin, later ones get 91
                Integer d = s.didOfImei(b.getString("imei"));
                if (d == null) {
                    return status(4);
                }
                if (!s.member(d).getBooleanValue("online")) {
                    return status(12);
                }
                Map<Integer, JSONObject> bound = s.bindings.get(d);
                if (bound.containsKey(a.uid)) {
                    return status(40);
                }
                boolean first = bound.isEmpty();
                s.bind(a.uid, d, first);
                return obj("status", first ? 0 : 91, "body", s.memberFor(a.uid, d));
            }
            case 27: { // unbind this account, or the user named
                String user = b.getString("userid");
                s.bindings.get(did).remove(user == null || user.isEmpty() ? a.uid : Integer.valueOf(user));
                return status(0);
            }
            case 42: { // hand the admin role to another bound user
                Map<Integer, JSONObject> bound = s.bindings.get(did);
                JSONObject to = bound.get(b.getIntValue("userid"));
                if (to == null || bound.get(a.uid).getIntValue("admin") != 1) {
                    return status(3);
                }
                bound.get(a.uid).put("admin", 0);
                to.put("admin", 1);
                return status(0);
            }
            case 171: // the admin answers a bind request: envelope status 0 agrees, -1 refuses
                if (env.getIntValue("status") == 0) {
                    s.bind(b.getIntValue("userid"), did, false);
                }
                return status(0);
            case 50:
                s.member(did).put("head", b.getString("headurl"));
                return status(0);
            case 110: {
                JSONObject m = s.member(did);
                m.putAll(b);
                m.put("did", did);
                return status(0);
            }
            case 131: // a non-admin's own name for the wearer
                s.bindings.get(did).get(a.uid).put("memo", b.getString("memo"));
                return status(0);
            case 150:
                return ok(s.memberFor(a.uid, did));
            case 300:
                return ok(obj("devQrcode", s.member(did).getString("imei")));
            case 63:
                return ok(a.profile);
            case 64:
                a.profile.putAll(b);
                return status(0);
            case 203: { // the users bound to the watch
                List<JSONObject> users = new ArrayList<>();
                for (int uid : s.bindings.get(did).keySet()) {
                    JSONObject p = s.account(uid).profile;
                    users.add(obj("useraccount", p.get("username"), "uid", uid, "type", 1, "name", p.get("name"),
                            "fullname", p.get("fullname"), "head", p.get("head")));
                }
                return ok(list(users));
            }
            case 209: // the watch's chat friends
                return ok(list(s.rows("contact", "did", did)));
            case 207: {
                s.rows("contact").removeIf(r -> r.getIntValue("did") == did
                        && r.getIntValue("friendid") == b.getIntValue("friendid"));
                s.add("contact", b);
                return status(0);
            }
            case 208:
                s.rows("contact").removeIf(r -> r.getIntValue("did") == did
                        && r.getIntValue("friendid") == b.getIntValue("friendid"));
                return status(0);
            case 152: // the watch's white list
                return ok(list(s.rows("phonebook", "did", did)));
            case 102:
                s.rows("phonebook").removeIf(r -> r.getIntValue("did") == did
                        && r.getIntValue("userid") == b.getIntValue("userid"));
                s.add("phonebook", obj("did", did, "phone", b.get("useraccount"), "type", b.get("type"),
                        "userid", b.get("userid"), "name", b.get("name"), "head", b.get("headurl")));
                return status(0);
            case 103:
                s.rows("phonebook").removeIf(r -> r.getIntValue("did") == did
                        && r.getIntValue("userid") == b.getIntValue("userid"));
                return status(0);
            default:
                return null;
        }
    }
}
