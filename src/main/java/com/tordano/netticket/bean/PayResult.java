/*
 * Copies resultStatus and result out of the payment SDK's map; with a null map or missing keys,
 * both getters return null.
 */
package com.tordano.netticket.bean;

import java.util.Map;

/**
 * 支付宝支付结果:从SDK返回的结果中读取resultStatus和result
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
            result = rawResult.get("result");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
