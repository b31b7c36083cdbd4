/*
 * Sends order requests for the detail screen and passes the results to the attached view. loadData
 * shows the first-load progress and fetches the whole order. cancelOrder, deleteOrder and
 * confirmReceived each send only the order id to their own endpoint under the general progress
 * indicator, and on success call the matching view callback. Every callback hides the progress and
 * sends failures to the view's onError.
 */
package com.jalrodex.mall.order.detail;

import android.text.TextUtils;

import com.jalrodex.common.network.NetworkCallback;
import com.jalrodex.common.network.UrlName;
import com.jalrodex.common.presenter.BasePresenter;

import java.util.HashMap;
import java.util.Map;

public class OrderDetailPresenter extends BasePresenter<IOrderDetailView> {

    public void loadData(String orderId, String orderType) {
        showFirstProgress();

        Map<String, String> param = new HashMap<>();
        param.put("orderId", orderId);

        // Both null and empty order types are left out of the request rather than sent as blank
        // values.
        if (!TextUtils.isEmpty(orderType)) {
            param.put("orderType", orderType);
        }
        networkRequest.get(UrlName.MALL_ORDER, param, true, new NetworkCallback<OrderDetailBean>() {
            @Override
            protected void onSuccess(OrderDetailBean orderDetailBean) {
                hideProgress();
                // isRefresh is always true because a detail load replaces the whole screen rather
                // than adding a page.
                getView().onLoadSuccess(orderDetailBean,true);
            }

            @Override
            protected void onFail(int code, String message) {
                hideProgress();
                getView().onError(code, message);
            }
        });
    }

    public void cancelOrder(String orderId) {
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);

        showProgress();
        // The response body is ignored; only success or failure matters for these actions.
        networkRequest.get(UrlName.MALL_ORDER_CANCEL, params, true, new NetworkCallback() {
            @Override
            protected void onSuccess(Object o) {
                hideProgress();
                getView().cancelSuccess();
            }

            @Override
            protected void onFail(int code, String message) {
                // Here the view hears about the failure before the progress is hidden, while
                // success hides it first; keep this ordering in mind if the view reacts to
                // progress state.
                getView().onError(code, message);
                hideProgress();
            }
        });
    }

    public void deleteOrder(String orderId) {
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);

        showProgress();
        networkRequest.get(UrlName.MALL_ORDER_DELETE, params, true, new NetworkCallback() {
            @Override
            protected void onSuccess(Object o) {
                // The view is notified before the progress is hidden in both outcomes of a delete.
                getView().deleteSuccess();
                hideProgress();
            }

            @Override
            protected void onFail(int code, String message) {
                getView().onError(code, message);
                hideProgress();

            }
        });

    }

    public void confirmReceived(String orderId) {
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);

        showProgress();
        networkRequest.get(UrlName.MALL_ORDER_RECEIVE, params, true, new NetworkCallback() {
            @Override
            protected void onSuccess(Object o) {
                getView().confirmReceivedSuccess();
                hideProgress();
            }

            @Override
            protected void onFail(int code, String message) {
                // Unlike cancel and delete, a failed receive confirmation hides the progress
                // before reporting the error.
                hideProgress();
                getView().onError(code, message);
            }
        });
    }
}
