/*
 * Sends the consignee requests for the edit screen: loading one record by id, adding a new
 * address, or changing an existing one. Each call puts its arguments in a string map, shows a
 * progress indicator and issues a GET through the inherited networkRequest. In both callbacks it
 * reports to the view before hiding progress.
 */
package com.jalrodex.mall.consignee;

import com.jalrodex.common.network.NetworkCallback;
import com.jalrodex.common.network.UrlName;
import com.jalrodex.common.presenter.BasePresenter;

import java.util.HashMap;
import java.util.Map;

public class ConsigneeEditPresenter extends BasePresenter<IConsigneeEditView> {
    protected void loadData(String consigneeId) {

        Map<String, String> params = new HashMap<>();
        params.put("consigneeId", consigneeId);

        // Uses the first-load progress style, unlike add and edit, which call showProgress.
        showFirstProgress();

        networkRequest.get(UrlName.MALL_CONSIGNEE, params, true, new NetworkCallback<ConsigneeListBean.ConsigneesBean.Consignee>() {
            @Override
            public void onSuccess(ConsigneeListBean.ConsigneesBean.Consignee result) {
                // Passes refresh as true, though the edit view ignores this flag.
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

    public void add(String name, String phone, String province, String city, String district, String address) {
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("phone", phone);
        params.put("province", province);
        params.put("city", city);
        // The view's area value is sent under the key district, matching the field the loaded
        // record returns.
        params.put("district", district);
        params.put("address", address);
        showProgress();

        networkRequest.get(UrlName.MALL_CONSIGNEE_ADD, params, true, new NetworkCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                // The raw result goes to the view unchanged; the activity reads the new id from
                // it.
                getView().onAddSuccess(result);
                hideProgress();
            }

            @Override
            public void onFail(int code, String message) {
                getView().onError(code, message);
                hideProgress();
            }
        });
    }

    public void edit(String consigneeId, String name, String phone, String province, String city, String district, String address) {
        Map<String, String> params = new HashMap<>();
        // Uses the same keys as add, plus consigneeId, which names the record to overwrite.
        params.put("consigneeId", consigneeId);
        params.put("name", name);
        params.put("phone", phone);
        params.put("province", province);
        params.put("city", city);
        params.put("district", district);
        params.put("address", address);
        showProgress();

        networkRequest.get(UrlName.MALL_CONSIGNEE_EDIT, params, true, new NetworkCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                // The response body is dropped; the view only learns that the edit worked.
                getView().onEditSuccess();
                hideProgress();
            }

            @Override
            public void onFail(int code, String message) {
                getView().onError(code, message);
                hideProgress();
            }
        });
    }
}
