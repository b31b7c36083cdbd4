/*
 * Member list view loading IMUserInfo entries, with a callback after a delete succeeds.
 */
package com.jalrodex.im.iView;

import com.jalrodex.common.ivew.BaseMvpView;
import com.jalrodex.im.bean.IMUserInfo;

import java.util.List;

public interface IGroupMembersView extends BaseMvpView<List<IMUserInfo>> {

    void onDeleteSuccess();
}
