/*
 * View contract that receives UserInfoBean data through BaseMvpView and adds callbacks for
 * blacklist add and remove outcomes and friend deletion.
 */
package com.ixlarex.hongbao.iview;

import com.ixlarex.hongbao.model.bean.UserInfoBean;
import com.jalrodex.common.ivew.BaseMvpView;

public interface IUserInfoView extends BaseMvpView<UserInfoBean> {
    void onAddBlackListSuc();

    void onAddBlackListFail();

    void onRemoveBlackListSuc();

    void onRemoveBlackListFail();

    void onDeleteFriendSuc();
}
