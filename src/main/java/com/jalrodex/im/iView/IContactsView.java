/*
 * Contacts view whose loaded data is a list of IMUserInfo.
 */
package com.jalrodex.im.iView;

import com.jalrodex.common.ivew.BaseMvpView;
import com.jalrodex.im.bean.IMUserInfo;

import java.util.List;

public interface IContactsView extends BaseMvpView<List<IMUserInfo>> {

}
