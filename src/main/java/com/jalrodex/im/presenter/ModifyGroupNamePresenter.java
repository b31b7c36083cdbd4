/*
 * Renames a group through the group manager. Progress is shown during the request, and success or
 * the error code and message go to the view.
 */
package com.jalrodex.im.presenter;

import com.tencent.TIMCallBack;
import com.tencent.TIMGroupManager;
import com.jalrodex.common.presenter.BasePresenter;
import com.jalrodex.im.iView.IModifyGroupNameView;

public class ModifyGroupNamePresenter extends BasePresenter<IModifyGroupNameView> {

    /**
     * No length or emptiness check is made here; the name is passed on exactly as given.
     */
    public void modifyName(String id, String name) {
        showProgress();
        TIMGroupManager.getInstance().modifyGroupName(id, name, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                hideProgress();
                getView().onError(i, s);
            }

            @Override
            public void onSuccess() {
                hideProgress();
                getView().onModifySuccess();
            }
        });
    }

}
