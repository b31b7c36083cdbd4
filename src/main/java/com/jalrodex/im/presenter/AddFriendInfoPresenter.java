/*
 * Sends a friend application for one user with a remark and reports the outcome to the view,
 * hiding progress on either path.
 */
package com.jalrodex.im.presenter;

import com.jalrodex.common.network.NetworkCallback;
import com.jalrodex.common.network.UrlName;
import com.jalrodex.common.presenter.BasePresenter;
import com.jalrodex.im.iView.IAddFriendInfoView;

import java.util.HashMap;

public class AddFriendInfoPresenter extends BasePresenter<IAddFriendInfoView> {

    public void apply(String userId, String remark){
        showProgress();
        HashMap<String, String> params = new HashMap<>();
        params.put("recipientId", userId);
        params.put("remark", remark);

        // recipientId and remark go as request parameters; the response body is ignored, because
        // only success or failure matters to the view.
        networkRequest.get(UrlName.IM_USER_APPLY, params, true, new NetworkCallback() {
            @Override
            protected void onSuccess(Object result) {
                hideProgress();

                getView().onAddSuccess();
            }

            @Override
            protected void onFail(int code, String message) {
                hideProgress();
                getView().onError(code, message);
            }
        });
    }
}
