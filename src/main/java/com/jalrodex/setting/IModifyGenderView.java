/*
 * View callbacks for the gender screen; modifySuccess follows an accepted gender change.
 */
package com.jalrodex.setting;

import com.jalrodex.common.ivew.BaseMvpView;

public interface IModifyGenderView extends BaseMvpView {

    void modifySuccess();
}
