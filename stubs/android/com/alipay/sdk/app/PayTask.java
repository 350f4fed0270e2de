/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), a payment service that cannot be had
 * here: only the members the app calls. Every payment answers unpaid (resultStatus 6001, cancelled
 * by the user) unless a test sets another answer with setResultStatus.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus that the following payments answer. */
    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", resultStatus);
        return result;
    }
}
