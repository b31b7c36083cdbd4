/*
 * View with one success callback beyond the BaseMvpView basics.
 */
package com.jalrodex.im.iView;

import com.jalrodex.common.ivew.BaseMvpView;

public interface IPassStyleView extends BaseMvpView {
    void onSuccess();
}
