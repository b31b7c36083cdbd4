/*
 * View for editing a group announcement, told only when the change succeeds.
 */
package com.jalrodex.im.iView;

import com.jalrodex.common.ivew.BaseMvpView;

public interface IModifyGroupAnnouncementView extends BaseMvpView {

    void onModifySuccess();

}
