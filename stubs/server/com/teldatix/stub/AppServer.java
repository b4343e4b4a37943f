package com.teldatix.stub;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.teldatix.stub.StubState.status;

/**
 * Stand-in for the app server (http://&lt;serverip&gt;:8089/cgi-bin/appproxy.cgi): checks the envelope's user and
 * token and the did the body names, then hands the cmd to its group.
 */
final class AppServer {
    /** Commands the server forwards to the watch: an offline watch makes them fail with 12. */
    private static final List<Integer> TO_WATCH = Arrays.asList(102, 103, 108, 109, 111, 112, 113, 207, 208, 210);

    private AppServer() {
    }

    static JSONObject handle(StubState s, JSONObject env, JSONObject body) {
        StubState.Account a = s.account(env.getIntValue("user"));
        if (a == null) {
            return status(15);
        }
        if (a.token == null || !a.token.equals(env.getString("token"))) {
            return status(18);
        }
        int cmd = env.getIntValue("cmd");
        int did = body.getIntValue("did");
        if (did != 0 && !s.bindings.getOrDefault(did, Collections.emptyMap()).containsKey(a.uid)) {
            return status(4);
        }
        if (did != 0 && TO_WATCH.contains(cmd) && !s.member(did).getBooleanValue("online")) {
            return status(12);
        }
        JSONObject answer = Members.handle(s, env, body, a);
        if (answer == null) {
            answer = Watch.handle(s, cmd, body, did);
        }
        if (answer == null) {
            answer = Health.handle(s, cmd, body, did);
        }
        if (answer == null) {
            answer = Envoy.handle(s, cmd, body, a);
        }
        if (answer == null) {
            answer = Mall.app(s, cmd, body, a);
        }
        return answer != null ? answer : status(19);
    }
}
