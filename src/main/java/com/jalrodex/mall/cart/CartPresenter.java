/*
 * Requests the cart and, separately, a total price for chosen cart entries, and hands each result
 * to an ICartView. loadData always reports its result as a refresh and sends failures to onError.
 * getTotalPrice only hides the progress on failure, so the view is not told and keeps its last
 * total.
 */
package com.jalrodex.mall.cart;

import com.google.gson.Gson;
import com.jalrodex.common.network.NetworkCallback;
import com.jalrodex.common.network.UrlName;
import com.jalrodex.common.presenter.BasePresenter;

import java.util.HashMap;
import java.util.List;

public class CartPresenter extends BasePresenter<ICartView> {
    protected void loadData() {
        showFirstProgress();
        networkRequest.get(UrlName.MALL_CART, null, true, new NetworkCallback<CartBean>() {
            @Override
            protected void onSuccess(CartBean cartBean) {
                getView().onLoadSuccess(cartBean, true);
                hideProgress();
            }
            @Override
            protected void onFail(int code, String message) {
                getView().onError(code, message);
                hideProgress();
            }
        });
    }
    public void getTotalPrice(List<CartAdapter.CheckCartBean> list){
        HashMap<String, String> params = new HashMap<>();
        // The whole list becomes one JSON array string under the single key "skus", since the
        // params map holds only strings.
        params.put("skus", new Gson().toJson(list));
        showProgress();
        networkRequest.get(UrlName.MALL_CART_TOTAL_PRICE, params, true, new NetworkCallback<TotalPriceBean>() {
            @Override
            protected void onSuccess(TotalPriceBean result) {
                getView().onRefreshTotalPrice(result);
                hideProgress();
            }
            @Override
            protected void onFail(int code, String message) {
                hideProgress();
            }
        });
    }
}
