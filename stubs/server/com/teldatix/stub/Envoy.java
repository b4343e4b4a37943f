package com.teldatix.stub;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.teldatix.stub.StubState.list;
import static com.teldatix.stub.StubState.now;
import static com.teldatix.stub.StubState.obj;
import static com.teldatix.stub.StubState.ok;
import static com.teldatix.stub.StubState.page;
import static com.teldatix.stub.StubState.status;

/**
 * Stand-in for the "special envoy" service (care workers booked for a wearer): the envoys, their orders, ratings,
 * alarm handling notes and journals. Envoys, their notes and journals are the back office's: a test puts them in
 * through {@link StubState#add} (tables "envoy", "alarmcomment", "journal" with the keys the app reads); orders come
 * from the mall's evorder.php.
 */
final class Envoy {
    private Envoy() {
    }

    static JSONObject handle(StubState s, int cmd, JSONObject b, StubState.Account a) {
        switch (cmd) {
            case 75: {
                JSONObject e = s.find("envoy", "id", b.get("uid"));
                return e != null ? ok(e) : status(15);
            }
            case 73:
            case 303: { // envoys around a point
                double lat = b.getDoubleValue("lat");
                double lng = b.getDoubleValue("lng");
                List<JSONObject> near = new ArrayList<>();
                for (JSONObject e : s.rows("envoy")) {
                    if (Math.abs(e.getDoubleValue("lat") - lat) <= b.getDoubleValue("latrange")
                            && Math.abs(e.getDoubleValue("lng") - lng) <= b.getDoubleValue("lngrange")
                            && near.size() < Math.max(1, b.getIntValue("p"))) {
                        near.add(e);
                    }
                }
                return ok(list(near));
            }
            case 79: { // the envoys this account has booked, with the watch and end of the latest booking
                List<JSONObject> mine = new ArrayList<>();
                for (JSONObject o : s.rows("envoyorder", "uid", a.uid)) {
                    JSONObject e = s.find("envoy", "id", o.get("envoyuid"));
                    mine.removeIf(m -> m.getString("id").equals(o.getString("envoyuid")));
                    if (e != null) {
                        JSONObject m = e.clone();
                        m.put("imei", o.get("imei"));
                        m.put("imeienddate", o.get("enddate"));
                        mine.add(m);
                    }
                }
                return ok(list(mine));
            }
            case 136: { // orders in the given states ("1,5")
                List<String> states = Arrays.asList(String.valueOf(b.getString("status")).split(","));
                List<JSONObject> orders = new ArrayList<>();
                for (JSONObject o : s.rows("envoyorder", "uid", a.uid)) {
                    if (!b.containsKey("status") || states.contains(o.getString("status"))) {
                        orders.add(o);
                    }
                }
                return ok(list(page(orders, b, "savedate")));
            }
            case 40: { // cancel an order not yet taken
                JSONObject o = s.find("envoyorder", "orderid", b.get("orderid"));
                if (o == null || o.getIntValue("uid") != a.uid || !Arrays.asList(0, 7).contains(o.getIntValue("status"))) {
                    return status(-2);
                }
                o.put("status", 4);
                return status(0);
            }
            case 123:
                return mark(s, b, a);
            case 125: {
                List<JSONObject> comments = new ArrayList<>();
                for (JSONObject c : s.rows("envoycomment", "envoyuid", b.get("envoyuid"))) {
                    if (c.getIntValue("type") == b.getIntValue("type")) {
                        comments.add(c);
                    }
                }
                return ok(list(page(comments, b, "savedate")));
            }
            case 85:
                return ok(list(page(ofAccount(s, "alarmcomment", a), b, "savedate")));
            case 80: {
                List<JSONObject> journals = page(ofAccount(s, "journal", a), b, "savedate");
                for (JSONObject j : journals) {
                    List<JSONObject> comments = s.rows("journalcomment", "journalid", j.get("journalid"));
                    j.put("list", comments);
                    j.put("commentnum", comments.size());
                }
                return ok(list(journals));
            }
            case 83:
                return ok(list(page(s.rows("journalcomment", "journalid", b.get("journalid")), b, "savedate")));
            case 81: { // a reply to a journal
                b.putAll(obj("commentid", s.id(), "uid", a.uid, "name", a.profile.get("name"), "head", a.profile.get("head")));
                s.add("journalcomment", b);
                return status(0);
            }
            case 127: { // news since the times the app last looked: alarm notes, journals, replies
                long alarms = b.getLongValue("intervenetime");
                long journals = b.getLongValue("journaltime");
                int replies = 0;
                for (JSONObject j : ofAccount(s, "journal", a)) {
                    for (JSONObject c : s.rows("journalcomment", "journalid", j.get("journalid"))) {
                        replies += c.getLongValue("savedate") > journals && c.getIntValue("uid") != a.uid ? 1 : 0;
                    }
                }
                return ok(obj("intervene", newer(ofAccount(s, "alarmcomment", a), alarms),
                        "journal", newer(ofAccount(s, "journal", a), journals), "journalcomment", replies));
            }
            default:
                return null;
        }
    }

    /** cmd 123: type 1 rates an order, 2 an alarm handling note, 3 likes a journal; each is kept as a comment. */
    private static JSONObject mark(StubState s, JSONObject b, StubState.Account a) {
        int type = b.getIntValue("type");
        if (type == 1) {
            JSONObject o = s.find("envoyorder", "orderid", b.get("orderid"));
            if (o == null) {
                return status(3);
            }
            o.put("iscomment", 1);
            o.put("score", b.getIntValue("score"));
        } else if (type == 2) {
            JSONObject c = s.find("alarmcomment", "id", b.get("objectid"));
            if (c == null) {
                return status(3);
            }
            c.put("isscore", 1);
            c.put("score", b.getIntValue("score"));
        } else {
            JSONObject j = s.find("journal", "journalid", b.get("objectid"));
            if (j == null) {
                return status(3);
            }
            j.put("fabulous", j.getIntValue("fabulous") + 1);
            j.put("isfabulous", 1);
        }
        b.putAll(obj("commentid", s.id(), "account", a.phone, "username", a.profile.get("name"),
                "fullname", a.profile.get("fullname"), "liked", b.getIntValue("comment")));
        s.add("envoycomment", b);
        return status(0);
    }

    /** The rows of a table about the wearers bound to this account. */
    private static List<JSONObject> ofAccount(StubState s, String table, StubState.Account a) {
        List<JSONObject> out = new ArrayList<>();
        for (int did : s.didsOf(a.uid)) {
            out.addAll(s.rows(table, "did", did));
        }
        return out;
    }

    private static int newer(List<JSONObject> rows, long since) {
        int n = 0;
        for (JSONObject r : rows) {
            n += r.getLongValue("savedate") > since ? 1 : 0;
        }
        return n;
    }

    /** The order pages (a bare JSON object, no envelope), by file name. */
    static JSONObject php(StubState s, String name, JSONObject b) {
        StubState.Account a = s.account(String.valueOf(b.getString("username")));
        switch (name) {
            case "envoyorderok.php": { // the user confirms the service is done
                JSONObject o = s.find("envoyorder", "orderid", b.get("orderid"));
                if (o == null) {
                    return obj("status", "0");
                }
                o.put("status", 3);
                return obj("status", "1");
            }
            case "envoyorderisreadnum.php": {
                int n = 0;
                for (JSONObject o : a == null ? new ArrayList<JSONObject>() : s.rows("envoyorder", "uid", a.uid)) {
                    n += o.getIntValue("isread") == b.getIntValue("isread") ? 1 : 0;
                }
                return obj("status", "1", "data", n);
            }
            case "envoyorderliststatus.php": {
                List<JSONObject> orders = new ArrayList<>();
                for (JSONObject o : a == null ? new ArrayList<JSONObject>() : s.rows("envoyorder", "uid", a.uid)) {
                    if (o.getString("status").equals(b.getString("status"))) {
                        orders.add(o);
                    }
                }
                return obj("status", "1", "data", orders, "nowdate", now());
            }
            case "commentinfo.php": {
                List<JSONObject> marks = new ArrayList<>();
                for (JSONObject c : s.rows("envoycomment", "objectid", b.get("objectid"))) {
                    if (c.getIntValue("type") == b.getIntValue("type")) {
                        marks.add(c);
                    }
                }
                return obj("status", "1", "data", marks);
            }
            default:
                return obj("status", "0");
        }
    }
}
