/*
 * View whose loaded data is a UserApplyListBean, with no extra callbacks.
 */
package com.jalrodex.im.iView;

import com.jalrodex.common.ivew.BaseMvpView;
import com.jalrodex.im.bean.UserApplyListBean;

public interface INewFriendsView extends BaseMvpView<UserApplyListBean> {

}
