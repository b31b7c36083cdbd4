package com.jalrodex.bmall.cashier;

/**
 * Result of CASHIER: what is to be paid for the orders, the points allowance and where to go after.
 */
public class CashierBean {
    private String payId;
    private String totalPrice;
    private boolean canUsePoint;
    private int pointAmountBalance;
    private int pointAmountMax;
    private String successLink;
    private String failLink;

    public String getPayId() {
        return payId;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public boolean isCanUsePoint() {
        return canUsePoint;
    }

    public int getPointAmountBalance() {
        return pointAmountBalance;
    }

    public int getPointAmountMax() {
        return pointAmountMax;
    }

    public String getSuccessLink() {
        return successLink;
    }

    public String getFailLink() {
        return failLink;
    }
}
