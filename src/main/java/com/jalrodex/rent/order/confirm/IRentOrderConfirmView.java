/*
 * View contract for the rent order confirmation screen, with callbacks for the confirm result, a
 * confirm failure, and the generated order.
 */
package com.jalrodex.rent.order.confirm;

import com.jalrodex.common.ivew.BaseMvpView;

/**
 * @ClassName: IRentOrderConfirmView
 * @Package: com.jalrodex.rent.order.confirm
 */
public interface IRentOrderConfirmView extends BaseMvpView {

    void onOrderConfirmSuccess(RentOrderConfirmBean response);

    void onOrderConfirmFail();

    void onOrderGenerateSuccess(RentOrderGenerateBean response);

}
