/*
 * Changes how other users may add the current user as a friend. The chosen TIM allow type goes to
 * the friendship manager and the outcome is reported to the view, with no progress shown.
 */
package com.jalrodex.im.presenter;

import com.tencent.TIMCallBack;
import com.tencent.TIMFriendAllowType;
import com.tencent.TIMFriendshipManager;
import com.jalrodex.common.presenter.BasePresenter;
import com.jalrodex.im.iView.IPassStyleView;

public class PassStylePresenter extends BasePresenter<IPassStyleView> {

    public void changeStyle(TIMFriendAllowType allowType) {
        TIMFriendshipManager.getInstance().setAllowType(allowType, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                getView().onError(i, s);
            }

            @Override
            public void onSuccess() {
                getView().onSuccess();
            }
        });
    }
}
