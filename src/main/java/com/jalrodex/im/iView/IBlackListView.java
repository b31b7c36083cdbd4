/*
 * Blacklist view: BaseMvpView's type argument makes onLoadSuccess take an IMUserListBean, and
 * removeBlackListSuc reports a code with TIMFriendResult entries.
 */
package com.jalrodex.im.iView;

import com.tencent.TIMFriendResult;
import com.jalrodex.common.ivew.BaseMvpView;
import com.jalrodex.im.bean.IMUserListBean;

import java.util.List;

public interface IBlackListView extends BaseMvpView<IMUserListBean> {
    void removeBlackListSuc(int code, List<TIMFriendResult> results);
}
