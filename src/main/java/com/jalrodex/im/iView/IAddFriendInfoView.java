/*
 * View callbacks for the add-friend screen; onAddSuccess fires once the application request
 * succeeds.
 */
package com.jalrodex.im.iView;

import com.jalrodex.common.ivew.BaseMvpView;

public interface IAddFriendInfoView extends BaseMvpView {
    void onAddSuccess();

}
