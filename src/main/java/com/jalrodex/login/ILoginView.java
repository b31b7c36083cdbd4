/*
 * Login view typed to LoginBean; LoginPresenter delivers results through the inherited
 * onLoadSuccess.
 */
package com.jalrodex.login;

import com.jalrodex.common.bean.LoginBean;
import com.jalrodex.common.ivew.BaseMvpView;

public interface ILoginView extends BaseMvpView<LoginBean> {

}
