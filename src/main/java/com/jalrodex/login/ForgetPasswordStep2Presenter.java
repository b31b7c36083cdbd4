/*
 * Posts the phone and the new password to the reset endpoint, with progress shown while the
 * request runs. Failure is reported through resetPasswordFail rather than onError, so the server's
 * code and message never reach the view.
 */
package com.jalrodex.login;

import com.jalrodex.common.network.NetworkCallback;
import com.jalrodex.common.network.UrlName;
import com.jalrodex.common.presenter.BasePresenter;

import java.util.HashMap;
import java.util.Map;

public class ForgetPasswordStep2Presenter extends BasePresenter<IForgetPasswordStep2View> {

    /**
     * Package-private, so only classes in com.jalrodex.login can call it.
     */
    void resetPassword(String phone, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", password);
        showProgress();
        networkRequest.post(UrlName.FORGET_PASSWORD, params, true, new NetworkCallback<Object>() {
            @Override
            public void onSuccess(Object response) {
                hideProgress();
                getView().resetPasswordSuccess();
            }

            @Override
            public void onFail(int code, String message) {
                hideProgress();
                getView().resetPasswordFail();
            }
        });
    }
}
