/*
 * Cart view: the base CartBean callbacks plus a refreshed total price.
 */
package com.jalrodex.mall.cart;

import com.jalrodex.common.ivew.BaseMvpView;

public interface ICartView extends BaseMvpView<CartBean> {
    void onRefreshTotalPrice(TotalPriceBean bean);
}
