/*
 * Sends the new name as the "name" parameter. Success hides progress and calls onLoadSuccess with
 * refresh true; failure passes the code and message to onError.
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

public class ModifyNamePresenter extends BasePresenter<IModifyNameView> {

    public void modifyName(String name) {
        showFirstProgress();
        HashMap<String, String> params = new HashMap<>();
        params.put("name", name);
        networkRequest.get(UrlName.ME_CHANGE_NAME, params, true, new NetworkCallback<Object>() {
            @Override
            public void onSuccess(Object response) {
                hideProgress();
                // ModifyNameActivity relies on this call to post its name event and finish.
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
