package com.teldatix.stub;

import com.alibaba.fastjson.JSONObject;

import static com.teldatix.stub.StubState.list;
import static com.teldatix.stub.StubState.obj;
import static com.teldatix.stub.StubState.ok;
import static com.teldatix.stub.StubState.page;
import static com.teldatix.stub.StubState.status;

/**
 * Stand-in for the app server's health commands: the vitals sync (cmd 65, rows a watch sent, put in through
 * {@link StubState#addData}), reports, alarm and notice lists, medical records and the health-record forms.
 */
final class Health {
    private Health() {
    }

    static JSONObject handle(StubState s, int cmd, JSONObject b, int did) {
        switch (cmd) {
            case 65:
                return ok(list(page(s.rows("data" + b.getIntValue("type"), "did", did), b, "savedate")));
            case 47: { // a blood-glucose row's meal type
                JSONObject row = find(s, "data3", did, "id", b.get("id"));
                if (row == null) {
                    return status(3);
                }
                row.put("zone", b.getIntValue("remark"));
                return status(0);
            }
            case 61: // a report's datetime is in ms (the app shows it so), the window in seconds
                return ok(list(page(s.rows("daily", "did", did), b, "datetime", 1000)));
            case 62:
                return ok(list(page(s.rows("weekly", "did", did), b, "savedate")));
            case 139:
                return ok(obj("did", did, "list", page(s.rows("alert", "did", did), b, "servertime")));
            case 301:
                return ok(obj("did", did, "list", page(s.rows("notice", "did", did), b, "createTime")));
            case 60:
                return ok(list(page(s.rows("medical", "did", did), b, "savedate")));
            case 49:
                s.add("medical", obj("did", did, "id", s.id(), "url", b.get("caseurl"), "remark", b.get("remark")));
                return status(0);
            case 151: {
                JSONObject row = find(s, "medical", did, "id", b.get("caseid"));
                if (row == null) {
                    return status(3);
                }
                row.put("url", b.get("caseurl"));
                row.put("remark", b.get("remark"));
                return status(0);
            }
            case 58:
                s.rows("medical").remove(find(s, "medical", did, "id", b.get("id")));
                return status(0);
            case 52:
            case 54:
            case 56: { // personal history, family history, living habits: kept as sent
                b.remove("did");
                s.docs.put(doc(cmd) + "/" + did, b);
                return status(0);
            }
            case 53:
            case 55:
            case 57: {
                JSONObject doc = s.docs.get(doc(cmd - 1) + "/" + did);
                return ok(doc != null ? doc : new JSONObject());
            }
            default:
                return null;
        }
    }

    private static String doc(int setCmd) {
        return setCmd == 52 ? "history" : setCmd == 54 ? "family" : "habits";
    }

    private static JSONObject find(StubState s, String table, int did, String key, Object value) {
        for (JSONObject r : s.rows(table, key, value)) {
            if (r.getIntValue("did") == did) {
                return r;
            }
        }
        return null;
    }
}
