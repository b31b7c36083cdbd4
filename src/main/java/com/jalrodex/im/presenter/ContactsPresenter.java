/*
 * Loads the user's friend list from the app's own server and sorts the contacts by initial. It
 * then puts fixed rows in front for new friends, group chats and the black list, and hands the
 * whole list to the view. A failed request goes straight to the view's error callback.
 */
package com.jalrodex.im.presenter;

import com.jalrodex.common.network.NetworkCallback;
import com.jalrodex.common.network.UrlName;
import com.jalrodex.common.presenter.BasePresenter;
import com.jalrodex.im.IMManager;
import com.jalrodex.im.bean.IMUserInfo;
import com.jalrodex.im.bean.IMUserListBean;
import com.jalrodex.im.iView.IContactsView;
import com.jalrodex.im.utils.PushUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactsPresenter extends BasePresenter<IContactsView> {

    public void loadContacts() {
        // Each call makes a fresh list, so results from repeated loads never mix.
        final List<IMUserInfo> list = new ArrayList<>();
        networkRequest.get(UrlName.IM_USER_FRIEND_LIST, null, true, new NetworkCallback<IMUserListBean>() {
            @Override
            protected void onSuccess(IMUserListBean result) {
                hideProgress();
                for (IMUserInfo contact : result.getList()) {
                    contact.processHeader();
                }
                list.addAll(result.getList());
                Collections.sort(list, new Comparator<IMUserInfo>() {
                    @Override
                    public int compare(IMUserInfo lhs, IMUserInfo rhs) {
                        return lhs.getInitial().compareTo(rhs.getInitial());
                    }
                });
                // The fixed rows are inserted at index 0 after sorting, so they stay on top
                // whatever their initials. For example, friends with initials B and A come out as
                // new friends, group chats, black list, A, B; the group row is absent when groups
                // are disabled.
                list.addAll(0, getDefaultItems());
                getView().onLoadSuccess(list, true);
            }

            @Override
            protected void onFail(int code, String message) {
                getView().onError(code, message);
            }
        });
    }

    /**
     * Builds two or three synthetic rows that are identified by special ids rather than user ids.
     * The group row is added only when IMManager.isDisableGroup() returns false.
     */
    private List<IMUserInfo> getDefaultItems() {
        List<IMUserInfo> defaultList = new ArrayList<>();
        IMUserInfo newFriends = new IMUserInfo();
        newFriends.setSpecialId("special_id_new_friend");
        newFriends.setName("新的朋友");
        // The badge on the new-friends row is PushUtil.friendApplyCount as read at the moment the
        // list is built.
        newFriends.setUnReadNum(PushUtil.friendApplyCount);
        defaultList.add(newFriends);

        if (!IMManager.isDisableGroup()) {
            IMUserInfo group = new IMUserInfo();
            group.setSpecialId("special_id_group");
            group.setName("群聊");
            defaultList.add(group);
        }

        IMUserInfo blackList = new IMUserInfo();
        blackList.setSpecialId("special_id_black_list");
        blackList.setName("黑名单");
        defaultList.add(blackList);
        return defaultList;
    }
}
