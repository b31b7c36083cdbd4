/*
 * Fetches pages of an item's comments from MALL_COMMENT_LIST and passes each page to the view.
 * loadData shows the first-load progress, reports its result as a refresh and hides the progress
 * on either outcome. loadMore sends the same itemId with its params passed through argsAddWp,
 * reports its result as appended, and makes no progress calls. Both overwrite isEnd and wp from
 * each successful response, and the view reads isEnd before calling loadMore.
 */
package com.jalrodex.mall.comment;

import com.jalrodex.common.ivew.BaseMvpView;
import com.jalrodex.common.network.NetworkCallback;
import com.jalrodex.common.network.UrlName;
import com.jalrodex.common.presenter.BasePresenter;

import java.util.HashMap;

public class CommentListPresenter extends BasePresenter<BaseMvpView<CommentListBean>> {
    public void loadData(String itemId) {
        showFirstProgress();
        HashMap<String, String> params = new HashMap<>();
        params.put("itemId", itemId);
        networkRequest.get(UrlName.MALL_COMMENT_LIST, params, true, new NetworkCallback<CommentListBean>() {
            @Override
            protected void onSuccess(CommentListBean result) {
                // A refresh sets isEnd and wp again from the first page, so pulling down after
                // reaching the end lets loading more start over.
                isEnd = result.getComments().isIsEnd();
                wp = result.getComments().getWp();
                getView().onLoadSuccess(result, true);
                hideProgress();
            }

            @Override
            protected void onFail(int code, String message) {
                getView().onError(code, message);
                hideProgress();
            }
        });
    }

    public void loadMore(String itemId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("itemId", itemId);
        networkRequest.get(UrlName.MALL_COMMENT_LIST, argsAddWp(params), true, new NetworkCallback<CommentListBean>() {
            @Override
            protected void onSuccess(CommentListBean result) {
                isEnd = result.getComments().isIsEnd();
                wp = result.getComments().getWp();
                getView().onLoadSuccess(result, false);
            }

            @Override
            protected void onFail(int code, String message) {
                // Failure leaves isEnd and wp as they were and only tells the view.
                getView().onError(code, message);
            }
        });
    }
}
