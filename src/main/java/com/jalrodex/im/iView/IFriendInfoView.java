/*
 * Profile view loading a UserInfoBean, with outcomes for deleting the friend and for adding or
 * removing blacklist entries.
 */
package com.jalrodex.im.iView;

import com.jalrodex.common.ivew.BaseMvpView;
import com.jalrodex.im.bean.UserInfoBean;

public interface IFriendInfoView extends BaseMvpView<UserInfoBean> {

    void onDeleteFriendSuc();

    void onAddBlackListSuc();

    void onAddBlackListFail();

    void onRemoveBlackListSuc();

    void onRemoveBlackListFail();

}
