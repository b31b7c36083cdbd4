/*
 * Screen for posting a message with evidence; it only inflates its layout and sets the title, with
 * no data loading or state.
 */
package com.jalrodex.mall.order.refund.activity;

import android.os.Bundle;

import com.jalrodex.common.activity.BaseActivity;
import com.jalrodex.mall.order.refund.R;

/**
 * 发表留言凭证
 */

public class RefundMessageActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.mor_activity_refund_message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("发表留言凭证");
    }
}
