/*
 * View callbacks for order detail loading and cancel, delete, receipt results.
 */
package com.jalrodex.mall.order.detail;

import com.jalrodex.common.ivew.BaseMvpView;

public interface IOrderDetailView extends BaseMvpView<OrderDetailBean> {
    void cancelSuccess();

    void deleteSuccess();

    void confirmReceivedSuccess();
}
