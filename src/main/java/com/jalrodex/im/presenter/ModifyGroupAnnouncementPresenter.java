/*
 * Saves a group's announcement text through the group manager. Progress is shown while the request
 * runs, and the view is told whether it succeeded or failed.
 */
package com.jalrodex.im.presenter;

import com.tencent.TIMCallBack;
import com.tencent.TIMGroupManager;
import com.jalrodex.common.presenter.BasePresenter;
import com.jalrodex.im.iView.IModifyGroupAnnouncementView;

public class ModifyGroupAnnouncementPresenter extends BasePresenter<IModifyGroupAnnouncementView> {

    /**
     * Sets the group's notification text, which is its announcement.
     */
    public void modifyAnnouncement(String id, String announcement) {
        showProgress();
        TIMGroupManager.getInstance().modifyGroupNotification(id, announcement, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                hideProgress();
                getView().onError(i, s);
            }

            @Override
            public void onSuccess() {
                hideProgress();
                // Nothing comes back on success; the view is only told that the change was
                // accepted.
                getView().onModifySuccess();
            }
        });
    }

}
