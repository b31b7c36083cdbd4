/*
 * Declares a view type that adds nothing to the raw BaseMvpView.
 */
package com.jalrodex.mall.order.refund.iview;

import com.jalrodex.common.ivew.BaseMvpView;

public interface IRefundDetailView extends BaseMvpView {
}
