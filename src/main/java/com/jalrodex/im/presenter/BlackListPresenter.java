/*
 * Fetches the blacklist as an IMUserListBean in one parameterless request, showing first-load
 * progress, and hands the result to the view.
 */
package com.jalrodex.im.presenter;

import com.jalrodex.common.network.NetworkCallback;
import com.jalrodex.common.network.UrlName;
import com.jalrodex.common.presenter.BasePresenter;
import com.jalrodex.im.bean.IMUserListBean;
import com.jalrodex.im.iView.IBlackListView;

public class BlackListPresenter extends BasePresenter<IBlackListView> {

    public void loadBlackList(){
        showFirstProgress();

        networkRequest.get(UrlName.IM_USER_BLACK_LIST, null, true, new NetworkCallback<IMUserListBean>() {
            @Override
            protected void onSuccess(IMUserListBean result) {
                hideProgress();
                getView().onLoadSuccess(result, true);
            }

            @Override
            protected void onFail(int code, String message) {
                // A failed load only hides progress; the view gets no error callback.
                hideProgress();
            }
        });

    }
}
