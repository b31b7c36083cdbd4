/*
 * Serves an IRefundHistoryView with two requests keyed by order id. loadData fetches the history
 * and passes it to onLoadSuccess, while cancel calls the cancel endpoint and reports through
 * onCancelSuccess. Each shows progress before sending and hides it in either callback. Each routes
 * a failure to onError with the server code and message.
 */
package com.jalrodex.mall.order.refund.presenter;

import com.jalrodex.common.network.NetworkCallback;
import com.jalrodex.common.network.UrlName;
import com.jalrodex.common.presenter.BasePresenter;
import com.jalrodex.mall.order.refund.bean.RefundHistoryBean;
import com.jalrodex.mall.order.refund.iview.IRefundHistoryView;

import java.util.HashMap;
import java.util.Map;

public class RefundHistoryPresenter extends BasePresenter<IRefundHistoryView> {
    /**
     * 加载退款历史
     *
     * @param orderId 订单号
     */
    public void loadData(String orderId) {
        showProgress();

        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);

        networkRequest.get(UrlName.MALL_REFUND_HISTORY, params, true, new NetworkCallback<RefundHistoryBean>() {
            @Override
            protected void onSuccess(RefundHistoryBean result) {
                hideProgress();
                getView().onLoadSuccess(result, true);
            }

            @Override
            protected void onFail(int code, String message) {
                hideProgress();
                getView().onError(code, message);
            }
        });
    }

    /**
     * Sends the same single orderId parameter as loadData; only the endpoint and the success
     * callback differ.
     */
    public void cancel(String orderId) {
        showProgress();

        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);

        networkRequest.get(UrlName.MALL_REFUND_CANCEL, params, true, new NetworkCallback<RefundHistoryBean>() {
            @Override
            protected void onSuccess(RefundHistoryBean result) {
                // The parsed bean is not used and the history is not reloaded here;
                // onCancelSuccess is the only signal the view gets.
                hideProgress();
                getView().onCancelSuccess();
            }

            @Override
            protected void onFail(int code, String message) {
                hideProgress();
                getView().onError(code, message);
            }
        });
    }
}
