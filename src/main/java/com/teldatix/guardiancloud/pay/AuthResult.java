package com.teldatix.guardiancloud.pay;

import android.text.TextUtils;

import java.util.Map;

/**
 * The answer of the Alipay SDK's AuthTask.authV2: its map holds "resultStatus" ("9000" = the user
 * authorised) and "result", a '&'-separated list of key=value pairs among which "auth_code" is the
 * code the server exchanges (cmd 502). With removeBrackets, surrounding quotes or braces around a
 * value are dropped.
 */
public class AuthResult {
    private String resultStatus;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (TextUtils.isEmpty(result)) {
            return;
        }
        for (String pair : result.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && "auth_code".equals(pair.substring(0, eq))) {
                authCode = removeBrackets ? strip(pair.substring(eq + 1)) : pair.substring(eq + 1);
            }
        }
    }

    private static String strip(String value) {
        while (value.length() >= 2 && (value.startsWith("\"") && value.endsWith("\"")
                || value.startsWith("{") && value.endsWith("}"))) {
            value = value.substring(1, value.length() - 1);
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getAuthCode() {
        return authCode;
    }
}
