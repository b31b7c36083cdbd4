/*
 * Handles the network side of the order list. It loads first and later pages of orders for a
 * status, or the after-sale list, and sends cancel, delete and confirm-received requests. Each
 * successful page load stores isEnd and wp from the response in inherited fields. Later-page
 * requests pass their parameters through argsAddWp, so loadMore and loadAfterSaleMore belong after
 * a successful first load. Results go to the attached view: pages through onLoadSuccess with a
 * refresh flag, actions through their success callbacks, and failures through onError.
 */
package com.jalrodex.mall.order.list;

import com.jalrodex.common.network.NetworkCallback;
import com.jalrodex.common.network.UrlName;
import com.jalrodex.common.presenter.BasePresenter;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description 订单列表的p层
 */
public class OrderListPresenter extends BasePresenter<IOrderListPagerView> {




    /**
     * 获取订单列表
     */
    protected void loadData(String status) {
        Map<String, String> params = new HashMap<>();
        // Sends the tab's status code, "0" to "4", as set in the pager's tab table.
        params.put("status", status);

        // Only the first page shows this progress. Later pages rely on the list's pull-up
        // indicator instead.
        showFirstProgress();
        networkRequest.get(UrlName.MALL_ORDER_LIST,params, true, new NetworkCallback<OrderListBean>() {
            @Override
            public void onSuccess(OrderListBean response) {
                hideProgress();
                // Reads getOrders() before the view checks the response, so a successful response
                // is expected to carry orders.
                isEnd = response.getOrders().isIsEnd();
                wp = response.getOrders().getWp();
                // true tells the view to clear its rows before adding this page.
                getView().onLoadSuccess(response, true);
            }

            @Override
            public void onFail(int code, String error) {
                hideProgress();
                getView().onError(code,error);
            }

        });
    }

    protected void loadMore(String status) {
        Map<String, String> params = new HashMap<>();
        params.put("status", status);

        // Uses the more-list endpoint with the same status, and passes the parameters through
        // argsAddWp.
        networkRequest.get(UrlName.MALL_ORDER_LIST_MORE, argsAddWp(params), true, new NetworkCallback<OrderListBean>() {
            @Override
            public void onSuccess(OrderListBean response) {
                isEnd = response.getOrders().isIsEnd();
                wp = response.getOrders().getWp();
                // false tells the view to append this page below the rows already shown.
                getView().onLoadSuccess(response, false);
            }

            @Override
            public void onFail(int code, String message) {
                getView().onError(code,message);
                hideProgress();
            }
        });
    }

    protected void loadAfterSaleData() {
        showFirstProgress();
        // Unlike loadData, this sends no status parameter. It updates isEnd and wp the same way.
        networkRequest.get(UrlName.MALL_ORDER_AFTER_SALE_LIST, null, true, new NetworkCallback<OrderListBean>() {
            @Override
            public void onSuccess(OrderListBean response) {
                hideProgress();
                isEnd = response.getOrders().isIsEnd();
                wp = response.getOrders().getWp();
                getView().onLoadSuccess(response, true);
            }

            @Override
            public void onFail(int code, String message) {
                hideProgress();
                getView().onError(code,message);
            }
        });
    }

    protected void loadAfterSaleMore() {
        // Passes null as the parameter map, so argsAddWp receives no status for the after-sale
        // list.
        networkRequest.get(UrlName.MALL_ORDER_AFTER_SALE_LIST_MORE, argsAddWp(null), true, new NetworkCallback<OrderListBean>() {
            @Override
            public void onSuccess(OrderListBean response) {
                isEnd = response.getOrders().isIsEnd();
                wp = response.getOrders().getWp();
                getView().onLoadSuccess(response, false);
            }

            @Override
            public void onFail(int code, String message) {
                getView().onError(code,message);
                hideProgress();
            }
        });
    }

    /**
     * 取消订单
     */
    public void cancelOrder(String orderId){
        // Sends the order id from the footer dialog. On success the view is told before the
        // progress is hidden, and the view then posts OrderChangedEvent so the lists reload.
        Map<String,String>params=new HashMap<>();
        params.put("orderId",orderId);
        showProgress();
        // Uses a raw callback because only success or failure matters here, not the response body.
        networkRequest.get(UrlName.MALL_ORDER_CANCEL, params, true, new NetworkCallback() {
            @Override
            protected void onSuccess(Object result) {
                //取消成功
                getView().cancelSuccess();
                hideProgress();
            }

            @Override
            protected void onFail(int code, String error) {
                hideProgress();
                getView().onError(code,error);
            }
        });
    }

    /**
     * 删除订单
     */
    public void deleteOrder(String orderId){
        // Same flow as cancelOrder against the delete endpoint. Success ends in deleteSuccess on
        // the view.
        Map<String,String>params=new HashMap<>();
        params.put("orderId",orderId);
        showProgress();
        networkRequest.get(UrlName.MALL_ORDER_DELETE, params, true, new NetworkCallback() {
            @Override
            protected void onSuccess(Object result) {
                //删除成功
                getView().deleteSuccess();
                hideProgress();
            }

            @Override
            protected void onFail(int code, String error) {
                hideProgress();
                getView().onError(code,error);

            }
        });
    }

    /**
     * Same flow against the receive endpoint. On success the view calls confirmReceivedSuccess,
     * which posts OrderChangedEvent so the tabs reload.
     */
    public void confirmReceived(String orderId){
        Map<String,String>params=new HashMap<>();
        params.put("orderId",orderId);
        showProgress();
        networkRequest.get(UrlName.MALL_ORDER_RECEIVE, params, true, new NetworkCallback() {
            @Override
            protected void onSuccess(Object result) {
                getView().confirmReceivedSuccess();
                hideProgress();
            }

            @Override
            protected void onFail(int code, String error) {
                hideProgress();
                getView().onError(code,error);

            }
        });
    }

}
