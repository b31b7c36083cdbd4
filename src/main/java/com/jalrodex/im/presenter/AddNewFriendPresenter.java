/*
 * Looks up users by id over the network and passes the matching users list to the view, with
 * progress shown while the request runs.
 */
package com.jalrodex.im.presenter;

import com.jalrodex.common.bean.SearchUserBean;
import com.jalrodex.common.network.NetworkCallback;
import com.jalrodex.common.network.UrlName;
import com.jalrodex.common.presenter.BasePresenter;
import com.jalrodex.im.iView.IAddNewFriendsView;

import java.util.HashMap;

public class AddNewFriendPresenter extends BasePresenter<IAddNewFriendsView> {

    /**
     * Searches by user id; a failure hides progress and goes to the view, which keeps its old
     * results.
     */
    public void search(String userId){
        showProgress();

        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        networkRequest.get(UrlName.SEARCH_USER, params, true, new NetworkCallback<SearchUserBean>() {
            @Override
            protected void onSuccess(SearchUserBean result) {
                hideProgress();

                // Only the users list of the response reaches the view; the rest of SearchUserBean
                // is dropped here.
                getView().searchSuccess(result.getUsers());
            }

            @Override
            protected void onFail(int code, String message) {
                hideProgress();
                getView().onError(code, message);
            }
        });

    }
}
