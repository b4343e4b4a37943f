package com.teldatix.stub;

import com.alibaba.fastjson.JSONObject;

import static com.teldatix.stub.StubState.list;
import static com.teldatix.stub.StubState.obj;
import static com.teldatix.stub.StubState.ok;
import static com.teldatix.stub.StubState.status;

/**
 * Stand-in for the app server's watch commands: the settings (cmd 109 and its sub-commands, read back by cmd 68),
 * fences, reminders, and the requests the server passes on to the watch (locate or measure now, call back). What the
 * watch answers to those comes later through {@link PushServer}'s Java API.
 */
final class Watch {
    /** Timer sub-commands: start, end and span (or on/off) go to these cmd 68 keys. */
    private static final String[][] TIMERS = {{"201", "hrs", "hre", "hri"}, {"202", "scs", "sce", "sci"},
            {"203", "los", "loe", "loi"}, {"204", "sls", "sle", "sli"},
            {"205", "sedstarttime", "sedendtime", "sedstatus"}};
    /** Alarm switches 101..106. */
    private static final String[] ALARMS = {"hralarm", "bpalarm", "bsalarm", "dayreport", "weekreport", "tempalarm"};
    /** A watch holds this many reminders; one more is refused with -2. */
    private static final int REMINDERS = 10;

    private Watch() {
    }

    static JSONObject handle(StubState s, int cmd, JSONObject b, int did) {
        switch (cmd) {
            case 68:
                return ok(s.settings(did));
            case 109:
                return set(s, did, b);
            case 108: // locate or measure now: the watch's data and the push follow from the test
                return status(0);
            case 142:
                return ok(list(s.rows("fence", "did", did)));
            case 210: // call the given phone back
                s.add("listen", b);
                return status(0);
            case 67:
                return ok(list(s.rows("remind", "did", did)));
            case 111: { // add (remindid 0) or change a reminder
                int id = b.getIntValue("remindid");
                JSONObject r = null;
                for (JSONObject x : s.rows("remind", "did", did)) {
                    if (id != 0 && x.getIntValue("remindid") == id) {
                        r = x;
                    }
                }
                if (r == null) {
                    if (s.rows("remind", "did", did).size() >= REMINDERS) {
                        return status(-2);
                    }
                    r = s.add("remind", obj("did", did, "remindid", s.id()));
                }
                for (String k : new String[]{"type", "frequency", "content", "settime", "voiceurl"}) {
                    r.put(k, b.get(k));
                }
                return status(0);
            }
            case 112:
                s.rows("remind").removeIf(r -> r.getIntValue("did") == did
                        && r.getIntValue("remindid") == b.getIntValue("remindid"));
                return status(0);
            case 113:
                s.rows("remind").removeIf(r -> r.getIntValue("did") == did);
                return status(0);
            default:
                return null;
        }
    }

    private static JSONObject set(StubState s, int did, JSONObject b) {
        JSONObject st = s.settings(did);
        int sub = b.getIntValue("cmd");
        if (sub >= 101 && sub <= 106) {
            st.put(ALARMS[sub - 101], b.getIntValue("alarm"));
            return status(0);
        }
        for (String[] t : TIMERS) {
            if (t[0].equals(String.valueOf(sub))) {
                JSONObject timing = b.getJSONObject("timing");
                st.put(t[1], timing.get("start"));
                st.put(t[2], timing.get("end"));
                st.put(t[3], timing.get("span"));
                return status(0);
            }
        }
        switch (sub) {
            case 221: // {upper, lower} → hrupperlimit, hrlowerlimit
                for (String k : b.getJSONObject("hrlimit").keySet()) {
                    st.put("hr" + k + "limit", b.getJSONObject("hrlimit").get(k));
                }
                return status(0);
            case 110: // {sbpupper, ...} → sbpupperlimit, ...
                for (String k : b.getJSONObject("bplimit").keySet()) {
                    st.put(k + "limit", b.getJSONObject("bplimit").get(k));
                }
                return status(0);
            case 111:
                st.putAll(b.getJSONObject("bslimit"));
                return status(0);
            case 112:
                st.putAll(b.getJSONObject("templimit"));
                return status(0);
            case 214:
                st.putAll(b.getJSONObject("speed_dial"));
                return status(0);
            case 299:
                st.putAll(b.getJSONObject("sos"));
                return status(0);
            case 231:
                st.put("stepcount", b.getIntValue("stepcount"));
                return status(0);
            case 301: { // a fence: id 1..3, lan = longitude, status 0 on / 1 off
                JSONObject f = b.getJSONObject("fence");
                s.rows("fence").removeIf(r -> r.getIntValue("did") == did
                        && r.getIntValue("fenceid") == f.getIntValue("id"));
                s.add("fence", obj("did", did, "fenceid", f.getIntValue("id"), "lat", f.get("lat"), "lng", f.get("lan"),
                        "radius", f.get("radius"), "status", f.get("status")));
                return status(0);
            }
            default:
                return status(19);
        }
    }
}
