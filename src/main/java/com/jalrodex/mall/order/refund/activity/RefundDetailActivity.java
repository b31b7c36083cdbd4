/*
 * Read-only refund detail for one order. The order id comes from the "orderId" intent extra, which
 * RefundHistoryActivity.gotoDetail supplies. onCreate binds the text views and asks the presenter
 * to load, and onLoadSuccess copies the description, order number, price, refund time and
 * original-route refund amount directly into them.
 */
package com.jalrodex.mall.order.refund.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.jalrodex.common.activity.BaseMvpActivity;
import com.jalrodex.common.ivew.BaseMvpView;
import com.jalrodex.mall.order.refund.R;
import com.jalrodex.mall.order.refund.bean.RefundDetailBean;
import com.jalrodex.mall.order.refund.presenter.RefundDetailPresenter;

/**
 * 退款详情
 */

public class RefundDetailActivity extends BaseMvpActivity<BaseMvpView<RefundDetailBean>, RefundDetailPresenter> implements BaseMvpView<RefundDetailBean> {
    private TextView tvOrderNo;
    private TextView tvMoney;
    private TextView tvDesc;
    private TextView tvTime;
    private TextView tvMoneyOriginalRoad;
    private String orderId;

    @Override
    protected int getLayoutId() {
        return R.layout.mor_activity_refund_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("退款详情");
        // Read from a plain extra rather than a query parameter, unlike the refund and history
        // screens.
        orderId = getIntent().getStringExtra("orderId");
        tvDesc = findViewById(R.id.tv_desc);
        tvOrderNo = findViewById(R.id.tv_order_no);
        tvMoney = findViewById(R.id.tv_money);
        tvTime = findViewById(R.id.tv_time);
        tvMoneyOriginalRoad = findViewById(R.id.tv_money_original_road);
        presenter.loadData(orderId);
    }

    @Override
    @NonNull
    public RefundDetailPresenter createPresenter() {
        return new RefundDetailPresenter();
    }

    @Override
    public void onLoadSuccess(RefundDetailBean response, boolean isRefresh) {
        tvDesc.setText(response.getDesc());
        tvOrderNo.setText(response.getOrderId());
        tvMoney.setText(response.getPrice());
        tvTime.setText(response.getRefundTime());
        tvMoneyOriginalRoad.setText(response.getRefundPriceByOldWay());
    }

    /**
     * Load failures show nothing, so the views keep whatever text the layout gives them.
     */
    @Override
    public void onError(int code, String message) {

    }

    /**
     * Takes a View so it can be bound as a click handler; it only closes the screen.
     */
    public void confirm(View view) {
        finish();
    }
}
