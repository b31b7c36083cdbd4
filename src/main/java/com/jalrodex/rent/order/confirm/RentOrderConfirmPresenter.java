/*
 * Drives the rent order confirmation screen through two requests from a presenter bound to
 * IRentOrderConfirmView. orderConfirm sends the selected SKUs and hands the returned
 * RentOrderConfirmBean to the view. orderGenerate later takes that same bean, regroups its shops
 * and SKUs into the shape the server expects, and submits the order. Both methods show progress
 * before the request and hide it in each callback before calling the view.
 */
package com.jalrodex.rent.order.confirm;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalrodex.common.network.NetworkCallback;
import com.jalrodex.common.network.UrlName;
import com.jalrodex.common.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RentOrderConfirmPresenter extends BasePresenter<IRentOrderConfirmView> {

    public RentOrderConfirmPresenter() {
    }

    /**
     * cartList is sent unchanged as the "skus" query value. On success the view receives the bean
     * that it later passes back to orderGenerate.
     */
    public void orderConfirm(String cartList) {
        Map<String, String> params = new HashMap<>();
        params.put("skus", cartList);
        showProgress();
        networkRequest.get(UrlName.MALL_ORDER_CONFIRM, params, true, new NetworkCallback<RentOrderConfirmBean>() {
            @Override
            public void onSuccess(RentOrderConfirmBean response) {
                hideProgress();
                getView().onOrderConfirmSuccess(response);

            }

            @Override
            public void onFail(int code, String message) {
                hideProgress();
                // Every failure reaches onError, but failure code 1002 skips onOrderConfirmFail,
                // so the view's failure handling runs only for other codes.
                if (code != 1002) {
                    getView().onOrderConfirmFail();
                }
                getView().onError(code, message);
            }
        });
    }

    /**
     * Builds one RentOrderItemInfoToPost per shop in the confirm bean, each holding that shop's
     * SKUs with id, amount as text, cart id and days. The whole list goes out as a single JSON
     * string under "orderInfos". For example, two shops with three SKUs in total give a JSON array
     * of two objects holding three SKU entries.
     */
    public void orderGenerate(String consigneeId, RentOrderConfirmBean orderConfirmBean, String point, String pointKeep, String cardId) {
        List<RentOrderConfirmBean.OrderInfoBean> list = orderConfirmBean.getOrderInfo();
        List<RentOrderItemInfoToPost> itemInfosToPost = new ArrayList<>();
        RentOrderItemInfoToPost itemToPost;
        for (RentOrderConfirmBean.OrderInfoBean infosBean : list) {
            itemToPost = new RentOrderItemInfoToPost();
            itemToPost.setShopId(infosBean.getShopInfo().getShopId());
            List<RentOrderItemInfoToPost.SkuToPost> skuToPostList = new ArrayList<>();
            for (RentOrderConfirmBean.OrderInfoBean.SkuInfoBean sku : infosBean.getSkuInfo()) {
                RentOrderItemInfoToPost.SkuToPost skuToPost = new RentOrderItemInfoToPost.SkuToPost();
                skuToPost.setSkuId(sku.getSkuId());
                skuToPost.setAmount(String.valueOf(sku.getAmount()));
                skuToPost.setCartId(sku.getCartId());
                // If reading or setting days throws, the stack trace is printed and the SKU is
                // still added, without days.
                try {
                    skuToPost.setDays(sku.getDays());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                skuToPostList.add(skuToPost);
            }
            itemToPost.setSkus(skuToPostList);
            itemInfosToPost.add(itemToPost);
        }

        Map<String, String> params = new HashMap<>();
        params.put("consigneeId", consigneeId);
        params.put("orderInfos", new Gson().toJson(itemInfosToPost));
        // The points fields are optional: an empty or null string leaves the key out of the
        // request.
        if (!TextUtils.isEmpty(point)) {
            params.put("point", point);
        }
        if (!TextUtils.isEmpty(pointKeep)) {
            params.put("timelessPoint", pointKeep);
        }
        if (!TextUtils.isEmpty(cardId)) {
        }
        //可使用优惠券信息
        if (!TextUtils.isEmpty(String.valueOf(orderConfirmBean.getPlatformPromotionId()))) {
            params.put("platformPromotionId", String.valueOf(orderConfirmBean.getPlatformPromotionId()));
        }
        showProgress();
        networkRequest.get(UrlName.MALL_ORDER_GENERATE, params, true, new NetworkCallback<RentOrderGenerateBean>() {
            @Override
            public void onSuccess(RentOrderGenerateBean response) {
                hideProgress();
                getView().onOrderGenerateSuccess(response);
            }

            @Override
            public void onFail(int code, String message) {
                hideProgress();
                getView().onError(code, message);
            }
        });
    }


}
