/*
 * Sends a profile lookup and three relation changes for one user id, each as a GET through
 * networkRequest with a single "userId" parameter built by params(). Every request first shows a
 * progress indicator, which both callbacks hide, and then reports to the attached IFriendInfoView.
 * The presenter keeps no state between calls, so after a successful change the view alone knows
 * the new relation.
 */
package com.jalrodex.im.presenter;

import com.jalrodex.common.network.NetworkCallback;
import com.jalrodex.common.network.UrlName;
import com.jalrodex.common.presenter.BasePresenter;
import com.jalrodex.im.bean.UserInfoBean;
import com.jalrodex.im.iView.IFriendInfoView;

import java.util.HashMap;

/**
 * A user's profile and the viewer's relation to them: friend, black list.
 */
public class FriendInfoPresenter extends BasePresenter<IFriendInfoView> {

    public void loadUserInfo(String userId) {
        // The first load calls showFirstProgress, while the three actions below call showProgress.
        showFirstProgress();
        networkRequest.get(UrlName.IM_FRIEND_INFO, params(userId), true, new NetworkCallback<UserInfoBean>() {
            @Override
            protected void onSuccess(UserInfoBean result) {
                hideProgress();
                // The loaded profile is reported with isRefresh true.
                getView().onLoadSuccess(result, true);
            }

            @Override
            protected void onFail(int code, String message) {
                hideProgress();
                getView().onError(code, message);
            }
        });
    }

    public void deleteFriend(String userId) {
        showProgress();
        networkRequest.get(UrlName.IM_USER_FRIEND_DELETE, params(userId), true, new NetworkCallback() {
            @Override
            protected void onSuccess(Object result) {
                hideProgress();
                getView().onDeleteFriendSuc();
            }

            @Override
            protected void onFail(int code, String message) {
                hideProgress();
            }
        });
    }

    public void addBlackList(String userId) {
        showProgress();
        networkRequest.get(UrlName.IM_USER_BLACK_LIST_ADD, params(userId), true, new NetworkCallback() {
            @Override
            protected void onSuccess(Object result) {
                hideProgress();
                // The view gets separate success and failure calls for the black list changes, but
                // deleteFriend reports success only.
                getView().onAddBlackListSuc();
            }

            @Override
            protected void onFail(int code, String message) {
                hideProgress();
                getView().onAddBlackListFail();
            }
        });
    }

    public void removeBlackList(String userId) {
        showProgress();
        networkRequest.get(UrlName.IM_USER_BLACK_LIST_DELETE, params(userId), true, new NetworkCallback() {
            @Override
            protected void onSuccess(Object result) {
                hideProgress();
                getView().onRemoveBlackListSuc();
            }

            @Override
            protected void onFail(int code, String message) {
                hideProgress();
                getView().onRemoveBlackListFail();
            }
        });
    }

    /**
     * A new map is built for each call, so two requests in flight never share a parameter map.
     */
    private static HashMap<String, String> params(String userId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        return params;
    }
}
