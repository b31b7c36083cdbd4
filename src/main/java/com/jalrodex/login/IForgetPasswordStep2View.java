/*
 * Callbacks reporting whether the step-two password reset succeeded or failed.
 */
package com.jalrodex.login;

import com.jalrodex.common.ivew.BaseMvpView;

public interface IForgetPasswordStep2View extends BaseMvpView {

    void resetPasswordSuccess();

    void resetPasswordFail();
}
