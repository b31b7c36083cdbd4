/*
 * Fetches the user's profile, uploads a new avatar and sends a logout request through the network
 * helper inherited from BasePresenter. Load and upload show progress first, hide it in both
 * callbacks, then pass the result or the error code and message to the attached ISettingView.
 */
package com.jalrodex.setting;

import android.text.TextUtils;

import com.jalrodex.common.network.NetworkCallback;
import com.jalrodex.common.network.UrlName;
import com.jalrodex.common.network.Urls;
import com.jalrodex.common.presenter.BasePresenter;

import java.io.File;

public class SettingPresenter extends BasePresenter<ISettingView> {

    public void loadData(){
        showProgress();
        networkRequest.get(UrlName.ME, null, false, new NetworkCallback<MineBean>() {
            @Override
            public void onSuccess(MineBean response) {
                hideProgress();
                getView().onLoadSuccess(response, true);
            }

            @Override
            public void onFail(int code, String message) {
                hideProgress();
                getView().onError(code, message);
            }
        });
    }

    public void modifyAvatar(String avatarFilePath) {
        showProgress();
        // The path is wrapped in a File as given. The callback is untyped, so the view receives
        // the raw response object.
        networkRequest.postImage(UrlName.ME_CHANGE_AVATAR, null, new File(avatarFilePath), true, new NetworkCallback() {
            @Override
            protected void onSuccess(Object response) {
                hideProgress();
                getView().onModifyAvatarSuc(response);
            }

            @Override
            protected void onFail(int code, String message) {
                hideProgress();
                getView().onError(code, message);
            }
        });
    }

    public void logout() {
        // Logout is sent only when a URL is mapped for LOGOUT. Both callbacks are empty, so
        // neither outcome shows progress or reaches the view.
        String logoutUrl = Urls.getUrl(UrlName.LOGOUT);
        if (!TextUtils.isEmpty(logoutUrl)) {
            networkRequest.get(UrlName.LOGOUT, null, false, new NetworkCallback() {
                @Override
                protected void onSuccess(Object result) {

                }

                @Override
                protected void onFail(int code, String message) {

                }
            });
        }
    }

}
