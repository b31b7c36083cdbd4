/*
 * Sends the two SMS requests of the reset flow's first step and reports the results to
 * IForgetPasswordStep1View. Each call shows progress and issues a GET with its parameters. On
 * either outcome it hides progress before calling the view, so failures from both requests reach
 * the same onError.
 */
package com.jalrodex.login;

import com.jalrodex.common.network.NetworkCallback;
import com.jalrodex.common.network.UrlName;
import com.jalrodex.common.presenter.BasePresenter;

import java.util.HashMap;
import java.util.Map;

public class ForgetPasswordStep1Presenter extends BasePresenter<IForgetPasswordStep1View> {

    public void requestSmsCode(String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        showProgress();
        // The response body is ignored; the view only learns that a code was sent.
        networkRequest.get(UrlName.SMS_GET_CODE, params, true, new NetworkCallback<Object>() {
            @Override
            public void onSuccess(Object response) {
                hideProgress();
                getView().requestCodeSuccess();
            }

            @Override
            public void onFail(int code, String message) {
                hideProgress();
                getView().onError(code, message);
            }
        });
    }

    public void checkSmsCode(String phone, String code) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        showProgress();
        // Success carries no data; the phone forwarded to step two comes from the view.
        networkRequest.get(UrlName.SMS_CHECK, params, true, new NetworkCallback<Object>() {
            @Override
            public void onSuccess(Object response) {
                hideProgress();
                getView().checkCodeSuccess();
            }

            @Override
            public void onFail(int code, String message) {
                hideProgress();
                getView().onError(code, message);
            }
        });
    }
}
