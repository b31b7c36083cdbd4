/*
 * View contract for user search; searchSuccess receives the users list from a search response.
 */
package com.jalrodex.im.iView;

import com.jalrodex.common.bean.SearchUserBean;
import com.jalrodex.common.ivew.BaseMvpView;

import java.util.List;

public interface IAddNewFriendsView extends BaseMvpView {
    void searchSuccess(List<SearchUserBean.UsersBean> users);
}
