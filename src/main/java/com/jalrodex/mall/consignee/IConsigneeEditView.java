/*
 * Edit-screen view contract that adds add and edit success callbacks to the single-consignee load
 * view.
 */
package com.jalrodex.mall.consignee;

import com.jalrodex.common.ivew.BaseMvpView;

public interface IConsigneeEditView extends BaseMvpView<ConsigneeListBean.ConsigneesBean.Consignee> {
    void onAddSuccess(Object response);

    void onEditSuccess();
}
