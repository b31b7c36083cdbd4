/*
 * Callbacks the step-one presenter uses to report a sent code and a verified code.
 */
package com.jalrodex.login;

import com.jalrodex.common.ivew.BaseMvpView;

public interface IForgetPasswordStep1View extends BaseMvpView {

    void requestCodeSuccess();

    void checkCodeSuccess();
}
