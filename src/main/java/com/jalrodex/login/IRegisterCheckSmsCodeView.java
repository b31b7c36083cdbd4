/*
 * Callbacks for a sent registration SMS code and a verified one.
 */
package com.jalrodex.login;

import com.jalrodex.common.ivew.BaseMvpView;

public interface IRegisterCheckSmsCodeView extends BaseMvpView {

    void requestSuccess();

    void checkCodeSuccess();
}
