/*
 * Sends the chosen gender code as the "gender" parameter. After hiding progress, it calls
 * modifySuccess on success, or onError with the server's code and message on failure.
 */
package com.jalrodex.setting;

import com.jalrodex.common.network.NetworkCallback;
import com.jalrodex.common.network.UrlName;
import com.jalrodex.common.presenter.BasePresenter;

import java.util.HashMap;

/**
 * MVP框架的Presenter层
 *
 */

public class ModifyGenderPresenter extends BasePresenter<IModifyGenderView> {

    public void modifyGender(String gender) {
        // Progress starts before the request is built and is hidden in both callbacks.
        showFirstProgress();
        HashMap<String,String> params= new HashMap<>();
        params.put("gender",gender);
        networkRequest.get(UrlName.ME_CHANGE_GENDER, params, true, new NetworkCallback<Object>() {
            @Override
            public void onSuccess(Object response) {
                hideProgress();
                getView().modifySuccess();
            }

            @Override
            public void onFail(int code, String message) {
                hideProgress();
                getView().onError(code, message);
            }
        });

    }
}
