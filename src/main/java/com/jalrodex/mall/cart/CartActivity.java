/*
 * Cart screen: it inflates the cart layout and sets the title 购物车. Everything else comes from
 * BaseActivity.
 */
package com.jalrodex.mall.cart;

import android.os.Bundle;

import com.jalrodex.common.activity.BaseActivity;

public class CartActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.mc_activity_cart;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("购物车");
    }
}
