/*
 * Settings view that receives MineBean loads and the avatar upload result.
 */
package com.jalrodex.setting;

import com.jalrodex.common.ivew.BaseMvpView;

public interface ISettingView extends BaseMvpView<MineBean> {

    void onModifyAvatarSuc(Object response);
}
