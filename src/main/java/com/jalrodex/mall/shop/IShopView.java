/*
 * View contract for the shop page: base load callbacks plus a follow-result callback.
 */
package com.jalrodex.mall.shop;

import com.jalrodex.common.ivew.BaseMvpView;

public interface IShopView extends BaseMvpView<ShopBean> {

    void setFollowSuc(boolean isFollow);
}
