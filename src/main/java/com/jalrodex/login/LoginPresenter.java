/*
 * Posts the phone and password to the login endpoint. The resulting LoginBean goes to the view's
 * onLoadSuccess with the refresh flag set to true; a failure's code and message go to onError.
 * Progress is shown through showFirstProgress and hidden before either callback.
 */
package com.jalrodex.login;

import com.jalrodex.common.bean.LoginBean;
import com.jalrodex.common.network.NetworkCallback;
import com.jalrodex.common.network.UrlName;
import com.jalrodex.common.presenter.BasePresenter;

import java.util.HashMap;
import java.util.Map;

public class LoginPresenter extends BasePresenter<ILoginView> {

    public void login(String phone, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", password);
        showFirstProgress();
        networkRequest.post(UrlName.LOGIN, params, true, new NetworkCallback<LoginBean>() {
            @Override
            public void onSuccess(LoginBean response) {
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
}
