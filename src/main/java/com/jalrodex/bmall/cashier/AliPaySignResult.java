package com.jalrodex.bmall.cashier;

/**
 * Result of CASHIER_ALIPAYSIGN: the signed order string handed to PayTask.pay.
 */
public class AliPaySignResult {
    private String sign;

    public String getSign() {
        return sign;
    }
}
