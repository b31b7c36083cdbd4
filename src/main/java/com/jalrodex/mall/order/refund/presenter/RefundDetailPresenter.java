/*
 * Fetches the refund details of one order and passes the bean or the failure to the attached view.
 * The single request is framed by showProgress and hideProgress. hideProgress runs in both
 * callbacks before the view is told, so progress is cleared on success and on failure alike.
 */
package com.jalrodex.mall.order.refund.presenter;

import com.jalrodex.common.ivew.BaseMvpView;
import com.jalrodex.common.network.NetworkCallback;
import com.jalrodex.common.network.UrlName;
import com.jalrodex.common.presenter.BasePresenter;
import com.jalrodex.mall.order.refund.bean.RefundDetailBean;

import java.util.HashMap;
import java.util.Map;

public class RefundDetailPresenter extends BasePresenter<BaseMvpView<RefundDetailBean>> {

    /**
     * 加载退款详情
     *
     * @param orderId  订单号
     */
    public void loadData(String orderId) {
        showProgress();

        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);

        networkRequest.get(UrlName.MALL_REFUND_DETAIL, params, true, new NetworkCallback<RefundDetailBean>() {
            @Override
            protected void onSuccess(RefundDetailBean result) {
                hideProgress();
                // getView() is read when the response arrives, not when the request is made.
                getView().onLoadSuccess(result, true);
            }

            @Override
            protected void onFail(int code, String message) {
                hideProgress();
                getView().onError(code, message);
            }
        });
    }
}
