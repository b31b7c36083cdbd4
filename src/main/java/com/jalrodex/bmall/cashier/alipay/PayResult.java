/*
 * Splits the raw text on semicolons and keeps what lies inside resultStatus={...}; for example,
 * resultStatus={9000} yields 9000. A null input, or one with no such part, leaves the status null.
 */
package com.jalrodex.bmall.cashier.alipay;

/**
 * Reads the result string of PayTask.pay, resultStatus={9000};memo={...};result={...}; "9000" is
 * paid.
 */
public class PayResult {
    private String resultStatus;

    public PayResult(String rawResult) {
        if (rawResult == null) return;
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus={") && part.endsWith("}")) {
                resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
