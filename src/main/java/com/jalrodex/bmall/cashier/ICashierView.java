/*
 * Cashier screen contract: the base MVP view over CashierBean, plus a callback for when payment
 * succeeds.
 */
package com.jalrodex.bmall.cashier;

import com.jalrodex.common.ivew.BaseMvpView;

public interface ICashierView extends BaseMvpView<CashierBean> {

    void paySuccess();
}
