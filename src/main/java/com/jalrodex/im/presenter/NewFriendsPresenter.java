/*
 * Loads the user's friend-request list page by page from the app server and accepts single
 * requests. loadData fetches the first page with progress shown. loadMore fetches later pages
 * using the wp value saved from the previous response, and both methods record isEnd from each
 * response.
 */
package com.jalrodex.im.presenter;

import com.jalrodex.common.network.NetworkCallback;
import com.jalrodex.common.network.UrlName;
import com.jalrodex.common.presenter.BasePresenter;
import com.jalrodex.im.bean.UserApplyListBean;
import com.jalrodex.im.iView.INewFriendsView;

import java.util.HashMap;

public class NewFriendsPresenter extends BasePresenter<INewFriendsView> {

    public void loadData() {
        showFirstProgress();
        networkRequest.get(UrlName.IM_USER_APPLY_LIST, null, true, new NetworkCallback<UserApplyListBean>() {
            @Override
            protected void onSuccess(UserApplyListBean result) {
                hideProgress();
                // Each page stores isEnd and wp. loadMore later sends wp through argsAddWp.
                isEnd = result.isIsEnd();
                wp = result.getWp();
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
     * Appends a further page (false means no refresh).
     */
    public void loadMore() {
        // No progress is shown for further pages, and a failure here only reports the error.
        networkRequest.get(UrlName.IM_USER_APPLY_LIST, argsAddWp(null), true, new NetworkCallback<UserApplyListBean>() {
            @Override
            protected void onSuccess(UserApplyListBean result) {
                isEnd = result.isIsEnd();
                wp = result.getWp();
                getView().onLoadSuccess(result, false);
            }

            @Override
            protected void onFail(int code, String message) {
                getView().onError(code, message);
            }
        });
    }

    /**
     * Shows progress but hands the caller's own callback to the request, so that callback receives
     * the result and has to hide the progress itself. The request is a GET with applyId as its
     * only parameter.
     */
    public void accept(String applyId, NetworkCallback callback) {
        showProgress();
        HashMap<String, String> params = new HashMap<>();
        params.put("applyId", applyId);
        networkRequest.get(UrlName.IM_USER_APPLY_ACCEPT, params, true, callback);
    }
}
