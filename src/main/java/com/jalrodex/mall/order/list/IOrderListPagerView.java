/*
 * Callbacks for order lists: load results plus one success signal for each order action.
 */
package com.jalrodex.mall.order.list;

import com.jalrodex.common.ivew.BaseMvpView;

public interface IOrderListPagerView extends BaseMvpView<OrderListBean>{
    void cancelSuccess();

    void deleteSuccess();

    void confirmReceivedSuccess();
}
