/*
 * Loads the first page and later pages of a category wall and passes them to the view. Both
 * requests send cateId, plus type when it is non-empty. Each success stores the paging value wp
 * and the end flag isEnd inherited from BasePresenter before handing the response to the view with
 * a refresh flag.
 */
package com.jalrodex.mall.wall;

import android.text.TextUtils;

import com.jalrodex.common.ivew.BaseMvpView;
import com.jalrodex.common.network.NetworkCallback;
import com.jalrodex.common.network.UrlName;
import com.jalrodex.common.presenter.BasePresenter;

import java.util.HashMap;
import java.util.Map;

class CategoryPresenter extends BasePresenter<BaseMvpView<WallBean>> {

    protected void loadData(String cateId, String type) {
        Map<String, String> params = new HashMap<>();
        params.put("cateId", cateId);
        // A null or empty type is left out of the request.
        if (!TextUtils.isEmpty(type)) {
            params.put("type", type);
        }
        // Only the first load shows progress; loadMore shows none.
        showFirstProgress();
        networkRequest.get(UrlName.MALL_WALL, params, true, new NetworkCallback<WallBean>() {
            @Override
            public void onSuccess(WallBean response) {
                isEnd = response.getItems().isIsEnd();
                wp = response.getItems().getWp();
                getView().onLoadSuccess(response, true);
                hideProgress();
            }

            @Override
            public void onFail(int code, String message) {
                getView().onError(code, message);
                hideProgress();
            }
        });
    }

    protected void loadMore(String cateId, String type) {
        Map<String, String> params = new HashMap<>();
        params.put("cateId", cateId);
        if (!TextUtils.isEmpty(type)) {
            params.put("type", type);
        }
        // Page loads report with refresh false, so the view appends the new items instead of
        // replacing the list.
        networkRequest.get(UrlName.MALL_WALL_MORE, argsAddWp(params), true, new NetworkCallback<WallBean>() {
            @Override
            public void onSuccess(WallBean response) {
                isEnd = response.getItems().isIsEnd();
                wp = response.getItems().getWp();
                getView().onLoadSuccess(response, false);
            }

            @Override
            public void onFail(int code, String message) {
                getView().onError(code, message);
            }
        });
    }
}
