/*
 * Group detail view: SDK group info, member list, a receive option flag, and a signal to close the
 * screen.
 */
package com.jalrodex.im.iView;

import com.tencent.TIMGroupDetailInfo;
import com.jalrodex.common.ivew.BaseMvpView;
import com.jalrodex.im.bean.IMUserInfo;

import java.util.List;

public interface IGroupInfoView extends BaseMvpView {
    void onLoadInfoSuccess(TIMGroupDetailInfo info);
    void onLoadMembersSuccess(List<IMUserInfo> list);
    void onNeedToQuitWindow();

    void onGetRecvOpt(boolean opt);
}
