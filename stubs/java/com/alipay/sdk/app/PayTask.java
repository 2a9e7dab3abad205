/*
 * Stand-in for the Alipay SDK's PayTask (a billing service, not served by any registry).
 * No payment service can be reached, so every payment answers unpaid: resultStatus 4000
 * (payment failed), never 9000.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "no payment service");
        return result;
    }
}
