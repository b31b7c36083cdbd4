/*
 * View for renaming a group, told only when the change succeeds.
 */
package com.jalrodex.im.iView;

import com.jalrodex.common.ivew.BaseMvpView;

public interface IModifyGroupNameView extends BaseMvpView {
    void onModifySuccess();

}
