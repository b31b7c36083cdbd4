/*
 * Loads one mall item and toggles its follow state over the network, reporting results to the
 * IItemView. loadData stores the returned ItemBean, and the view receives that same object. follow
 * therefore flips the fav flag on the shared object before asking the view to redraw the icon.
 */
package com.jalrodex.mall.item;

import com.jalrodex.common.network.NetworkCallback;
import com.jalrodex.common.network.UrlName;
import com.jalrodex.common.presenter.BasePresenter;

import java.util.HashMap;
import java.util.Map;

public class ItemDetailPresenter extends BasePresenter<IItemView> {
    private String itemId;
    private ItemBean item;

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    /**
     * Does nothing until loadData has succeeded. The item id comes from setItemId, not from the
     * loaded bean.
     */
    public void follow() {
        if (item != null) {
            showProgress();
            Map<String, String> params = new HashMap<>();
            params.put("itemId", itemId);
            // A currently followed item sends the unfollow request; otherwise the follow request
            // is sent. The local flag flips only after success, so a failure leaves it unchanged.
            networkRequest.get(item.getItemInfo().isFav() ? UrlName.MALL_ITEM_UNFOLLOW : UrlName.MALL_ITEM_FOLLOW, params, true, new NetworkCallback<Object>() {
                @Override
                public void onSuccess(Object response) {
                    hideProgress();
                    item.getItemInfo().setFav(!item.getItemInfo().isFav());
                    getView().setFollow(item.getItemInfo().isFav());
                }

                @Override
                public void onFail(int code, String message) {
                    hideProgress();
                    getView().onError(code, message);
                }
            });
        }
    }

    protected void loadData(String itemId) {
        Map<String, String> params = new HashMap<>();
        params.put("itemId", itemId);
        showFirstProgress();
        networkRequest.get(UrlName.MALL_ITEM, params, true, new NetworkCallback<ItemBean>() {
            @Override
            public void onSuccess(ItemBean response) {
                item = response;
                getView().onLoadSuccess(response, true);
                hideProgress();
            }

            @Override
            public void onFail(int code, String message) {
                hideProgress();
                getView().onError(code, message);
            }
        });
    }
}
