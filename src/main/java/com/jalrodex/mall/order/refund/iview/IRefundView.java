/*
 * Extends BaseMvpView for RefundApplyBean with a callback for a refund submission that succeeded.
 */
package com.jalrodex.mall.order.refund.iview;

import com.jalrodex.common.ivew.BaseMvpView;
import com.jalrodex.mall.order.refund.bean.RefundApplyBean;

public interface IRefundView extends BaseMvpView<RefundApplyBean> {
    void onSendRefundSuccess();
}
