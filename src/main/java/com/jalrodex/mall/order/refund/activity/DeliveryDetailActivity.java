/*
 * Screen that only inflates the delivery detail layout and sets its title; it loads no data and
 * keeps no state.
 */
package com.jalrodex.mall.order.refund.activity;

import android.os.Bundle;

import com.jalrodex.common.activity.BaseActivity;
import com.jalrodex.mall.order.refund.R;

/**
 * 运输详情
 */
public class DeliveryDetailActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.mor_activity_delivery_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("查看物流");
    }
}
