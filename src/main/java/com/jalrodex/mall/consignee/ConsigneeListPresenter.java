/*
 * Loads the address list in pages and keeps the paging state that the list screen checks. The
 * first page and each later page update the inherited wp cursor and isEnd flag before the view is
 * told, so a following pull-up sees the new state.
 */
package com.jalrodex.mall.consignee;

import com.jalrodex.common.ivew.BaseMvpView;
import com.jalrodex.common.network.NetworkCallback;
import com.jalrodex.common.network.UrlName;
import com.jalrodex.common.presenter.BasePresenter;

public class ConsigneeListPresenter extends BasePresenter<BaseMvpView<ConsigneeListBean>> {
    protected void loadData() {
        showFirstProgress();

        networkRequest.get(UrlName.MALL_CONSIGNEE_LIST, null, true, new NetworkCallback<ConsigneeListBean>() {
            @Override
            public void onSuccess(ConsigneeListBean result) {

                wp = result.getConsignees().getWp();
                isEnd = result.getConsignees().isEnd();
                getView().onLoadSuccess(result, true);
                hideProgress();
            }

            @Override
            public void onFail(int code, String message) {
                getView().onError(code, message);
                hideProgress();
            }
        });
    }

    protected void loadMore() {
        // Builds params with argsAddWp(null) and shows no progress. The pull-up indicator is ended
        // by the view's onLoadSuccess or onError instead.
        networkRequest.get(UrlName.MALL_CONSIGNEE_LIST_MORE, argsAddWp(null), true, new NetworkCallback<ConsigneeListBean>() {
            @Override
            public void onSuccess(ConsigneeListBean result) {
                wp = result.getConsignees().getWp();
                isEnd = result.getConsignees().isEnd();
                // refresh false tells the view to append rather than replace.
                getView().onLoadSuccess(result, false);
            }

            @Override
            public void onFail(int code, String message) {
                getView().onError(code, message);
            }
        });
    }
}
