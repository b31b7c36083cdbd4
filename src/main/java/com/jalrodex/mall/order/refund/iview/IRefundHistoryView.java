/*
 * Extends BaseMvpView for RefundHistoryBean with a callback for a refund cancel that succeeded.
 */
package com.jalrodex.mall.order.refund.iview;

import com.jalrodex.common.ivew.BaseMvpView;
import com.jalrodex.mall.order.refund.bean.RefundHistoryBean;

public interface IRefundHistoryView extends BaseMvpView<RefundHistoryBean> {
    void onCancelSuccess();
}
