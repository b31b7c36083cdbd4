package com.jalrodex.setting;

import com.jalrodex.common.ivew.BaseMvpView;

/**
 * MVP框架的View层
 *
 */

public interface IModifyNameView extends BaseMvpView {

}
