/*
 * View contract for the item detail screen: the follow icon plus shop, cart and buy actions over
 * an ItemBean.
 */
package com.jalrodex.mall.item;

import android.view.View;

import com.jalrodex.common.ivew.BaseMvpView;

interface IItemView extends BaseMvpView<ItemBean> {
    void setFollow(boolean isFollow);

    void goShop(View view);

    void addToShoppingCart(View view);

    void buy(View view);

}
