/*
 * Parses an Alipay authorisation result map. resultStatus is read directly, and the "result" text
 * is split on '&' into key=value pairs, keeping result_code and auth_code. A null map or a missing
 * "result" leaves the fields null, and the getters return them as they are.
 */
package com.tordano.netticket.bean;

import java.util.Map;

/**
 * 支付宝授权结果:resultStatus,以及result文本中的result_code和auth_code
 */
public class AuthResult {
    private String resultStatus;
    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (result == null) {
            return;
        }
        // For example, result_code="200"&auth_code="X1" with removeBrackets gives resultCode 200
        // and authCode X1. The value starts after the first '=', so a value that holds '=' stays
        // whole. Pairs without '=' are skipped, and a later duplicate key overwrites an earlier
        // one.
        for (String pair : result.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String value = pair.substring(eq + 1);
            if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            if (pair.startsWith("result_code=")) {
                resultCode = value;
            } else if (pair.startsWith("auth_code=")) {
                authCode = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
