package com.jalrodex.im.presenter;

import com.tencent.TIMCallBack;
import com.tencent.TIMGroupManager;
import com.jalrodex.common.presenter.BasePresenter;
import com.jalrodex.im.iView.IModifyGroupAnnouncementView;

public class ModifyGroupAnnouncementPresenter extends BasePresenter<IModifyGroupAnnouncementView> {

    /**
     * This sets the group's notification text, not its name. The name argument is the new
     * announcement.
     */
    public void modifyName(String id, String name) {
        showProgress();
        TIMGroupManager.getInstance().modifyGroupNotification(id, name, new TIMCallBack() {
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
