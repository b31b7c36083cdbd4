/*
 * Refund history for one order, reloaded from the presenter on every onResume. onLoadSuccess keeps
 * the response and hands it to the adapter, which calls back onGetView with a time TextView. That
 * starts a once-per-second countdown to the response's expiry, driven by the shared Handler and
 * stopped in onDestroy. Cancelling posts an order-change event and closes the screen; applying
 * again routes to the mallRefundApply URI and closes; gotoDetail opens RefundDetailActivity with
 * the same order id.
 */
package com.jalrodex.mall.order.refund.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalrodex.common.activity.BaseMvpActivity;
import com.jalrodex.common.eventBus.OrderChangedEvent;
import com.jalrodex.common.route.UriDispatcher;
import com.jalrodex.common.util.ScreenUtils;
import com.jalrodex.mall.order.refund.R;
import com.jalrodex.mall.order.refund.adapter.RefundHistoryAdapter;
import com.jalrodex.mall.order.refund.bean.RefundHistoryBean;
import com.jalrodex.mall.order.refund.iview.IRefundHistoryView;
import com.jalrodex.mall.order.refund.presenter.RefundHistoryPresenter;

import org.greenrobot.eventbus.EventBus;

/**
 * 退款记录
 */

public class RefundHistoryActivity extends BaseMvpActivity<IRefundHistoryView, RefundHistoryPresenter> implements IRefundHistoryView, RefundHistoryAdapter.OnGetRefreshTimeView {
    private RecyclerView rv;
    private RefundHistoryAdapter adapter;
    private String orderId;
    private Handler handler = new Handler();
    /**
     * Latest countdown runnable; each tick reposts whatever this field holds.
     */
    private RefreshTimeRunnable refreshTimeRunnable;
    /**
     * Last loaded data; the countdown reads its expiry from here, so nothing counts down before
     * the first load.
     */
    private RefundHistoryBean response;

    @Override
    protected int getLayoutId() {
        return R.layout.mor_activity_refund_history;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("等待商家处理");
        orderId = getQueryParameter("orderId");
        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RefundHistoryAdapter(this, this);
        rv.setAdapter(adapter);
        rv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int pos = parent.getChildAdapterPosition(view);
                // Gives only the final item an 18dp bottom gap; every other item gets none.
                if (pos == parent.getAdapter().getItemCount() - 1) {
                    outRect.bottom = ScreenUtils.dp2px(18);
                } else {
                    outRect.bottom = 0;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes only the pending posts of the runnable currently stored in the field.
        if (refreshTimeRunnable != null)
            handler.removeCallbacks(refreshTimeRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the list each time the screen returns to
        // the foreground.
        presenter.loadData(orderId);
    }

    @Override
    @NonNull
    public RefundHistoryPresenter createPresenter() {
        return new RefundHistoryPresenter();
    }

    public void postMessage(View view) {
        //todo 占位功能，暂未做
    }

    public void cancelRefund() {
        presenter.cancel(orderId);
    }

    public void requestRefundAgain() {
        UriDispatcher.getInstance().dispatch(this, "jalrodex://mallRefundApply?orderId=" + orderId);
        // Finishes so the back stack does not keep this history behind the new application.
        finish();
    }

    public void gotoDetail() {
        Intent intent = new Intent(this, RefundDetailActivity.class);
        intent.putExtra("orderId", orderId);
        startActivity(intent);
    }

    @Override
    public void onLoadSuccess(RefundHistoryBean response, boolean isRefresh) {
        this.response = response;
        adapter.setDatas(response);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(int code, String message) {

    }

    @Override
    public void onGetView(TextView tvTime) {
        // Skips when the adapter passes no view or no data has loaded yet, since the countdown
        // needs response.
        if (tvTime == null || response == null) {
            return;
        }
        refreshTimeRunnable = new RefreshTimeRunnable(tvTime);
        // The first tick runs a second after binding, so the view keeps its existing text until
        // then.
        handler.postDelayed(refreshTimeRunnable, 1000);
    }


    @Override
    public void onCancelSuccess() {
        EventBus.getDefault().post(new OrderChangedEvent());
        finish();
    }

    private class RefreshTimeRunnable implements Runnable {
        private TextView tvTime;

        public RefreshTimeRunnable(TextView tvTime) {
            this.tvTime = tvTime;
        }

        @Override
        public void run() {
            // Both times are in seconds: the expiry from the response is compared with the current
            // epoch seconds.
            long currentTime = System.currentTimeMillis() / 1000;
            long expireTime = response.getExpireTime();
            long length = expireTime - currentTime;
            // At or past expiry the text shows all zeros and no further tick is scheduled.
            if (length <= 0) {
                tvTime.setText("商家在0天0小时0分0秒内未处理，将自动同意");
                return;
            } else {
                // Splits the remaining seconds; for example, 90061 gives 1 day (86400), then 3661
                // left gives 1 hour, and 61 gives 1 minute and 1 second.
                long day = length / (24 * 60 * 60);
                long hour = (length % (24 * 60 * 60)) / (60 * 60);
                long minute = (length % (60 * 60)) / 60;
                long second = length % 60;
                if (tvTime != null) {
                    tvTime.setText(String.format("商家在%d天%d小时%d分%d秒内未处理，将自动同意", day, hour, minute, second));
                    // Reposts the field rather than this instance, so once onGetView stores a
                    // newer runnable, the next tick runs that one.
                    handler.postDelayed(refreshTimeRunnable, 1000);
                }
            }
        }
    }
}
