/*
 * Callbacks that ChatPresenter drives: page loads and history pages, send outcomes, session info,
 * member info, and a request to close the chat.
 */
package com.jalrodex.im.iView;

import com.tencent.TIMMessage;
import com.jalrodex.common.ivew.BaseMvpView;
import com.jalrodex.im.bean.ChatBean;
import com.jalrodex.im.bean.IMSessionInfo;
import com.jalrodex.im.bean.IMUserInfo;

import java.util.HashMap;
import java.util.List;

public interface IChatView extends BaseMvpView {

    void onLoadFail(int i, String s);
    void onLoadSuccess(List<ChatBean> messages);
    void onSendSuccess(TIMMessage message);
    void onSendFail(TIMMessage message, int i, String s);
    void onLoadHistorySuccess(List<ChatBean> messages);

    void onFetchSessionSuccess(IMSessionInfo result);

    /**
     * Called on a friend-deletion notice, or a quit, kick, delete or revoke notice for the open
     * group.
     */
    void onNeedQuitWindow();

    void onLoadMembersSuccess(HashMap<String, IMUserInfo> map);
}
