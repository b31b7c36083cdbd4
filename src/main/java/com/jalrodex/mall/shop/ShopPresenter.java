/*
 * Fetches shop data and pages of goods, and toggles following the shop, reporting results to an
 * IShopView. loadData fetches the first page together with the shop info, and loadMore fetches the
 * next page using the inherited paging fields wp and isEnd. Both methods update those fields
 * before calling back. The shop info kept from a successful first load is what doFollow reads, so
 * following works only after such a load.
 */
package com.jalrodex.mall.shop;

import com.jalrodex.common.network.NetworkCallback;
import com.jalrodex.common.network.UrlName;
import com.jalrodex.common.presenter.BasePresenter;

import java.util.HashMap;
import java.util.Map;

public class ShopPresenter extends BasePresenter<IShopView> {

    /**
     * Set only by loadData; supplies the shop id and current favourite flag that doFollow uses.
     */
    private ShopBean.ShopInfoBean shopInfo;

    protected void loadData(String shopId) {
        showFirstProgress();
        Map<String, String> params = new HashMap<>();
        params.put("shopId", shopId);
        networkRequest.get(UrlName.MALL_SHOP, params, true, new NetworkCallback<ShopBean>() {
            @Override
            public void onSuccess(ShopBean response) {
                hideProgress();
                shopInfo = response.getShopInfo();
                // Stores the paging value and end flag that the next loadMore call depends on.
                wp = response.getItems().getWp();
                isEnd = response.getItems().isIsEnd();
                getView().onLoadSuccess(response, true);
            }

            @Override
            public void onFail(int code, String message) {
                hideProgress();
                getView().onError(code, message);
            }
        });
    }

    protected void loadMore(String shopId) {
        Map<String, String> params = new HashMap<>();
        params.put("shopId", shopId);
        // Unlike loadData, no progress is shown for page loads; results go to the view with
        // refresh false so they are appended.
        networkRequest.get(UrlName.MALL_SHOP_MORE, argsAddWp(params), true, new NetworkCallback<ShopBean>() {
            @Override
            public void onSuccess(ShopBean response) {
                wp = response.getItems().getWp();
                isEnd = response.getItems().isIsEnd();
                getView().onLoadSuccess(response, false);
            }

            @Override
            public void onFail(int code, String message) {
                getView().onError(code, message);
            }
        });
    }

    public void doFollow() {
        if (shopInfo != null) {
            Map<String, String> params = new HashMap<>();
            params.put("shopId", shopInfo.getShopId());
            // Captured before the request so the callback flips the state that was sent; for
            // example, true picks the unfollow URL and a success then sets false.
            final boolean isFav = shopInfo.isIsFav();
            showProgress();
            networkRequest.get(isFav ? UrlName.MALL_SHOP_UNFOLLOW : UrlName.MALL_SHOP_FOLLOW, params, true, new NetworkCallback<Object>() {
                @Override
                public void onSuccess(Object response) {
                    hideProgress();
                    // Keeps the cached flag in step so the next tap sends the opposite request.
                    shopInfo.setIsFav(!isFav);
                    getView().setFollowSuc(!isFav);
                }

                @Override
                public void onFail(int code, String message) {
                    hideProgress();
                    getView().onError(code, message);
                }
            });
        }
    }

}
