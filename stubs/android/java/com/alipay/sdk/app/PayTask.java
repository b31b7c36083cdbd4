// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), which is not served. Billing: answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

/**
 * {@link #pay} answers at once in Alipay's classic shape {@code resultStatus={S};memo={M};result={R}}:
 * S = 4000 (order failed) for an empty order, else 6001 (user cancelled) with an empty result,
 * or 9000 with R = the order plus {@code &success="true"} when {@link #paid} is set.
 */
public class PayTask {
    /** Set by tests only: a non-empty order then answers 9000 instead of 6001. */
    public static boolean paid;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showPayLoading) {
        if (TextUtils.isEmpty(orderInfo)) {
            return "resultStatus={4000};memo={订单支付失败};result={}";
        }
        if (!paid) {
            return "resultStatus={6001};memo={用户中途取消};result={}";
        }
        return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
    }
}
