/*
 * Recent list view whose loaded data is a list of RecentBean.
 */
package com.jalrodex.im.iView;

import com.jalrodex.common.ivew.BaseMvpView;
import com.jalrodex.im.bean.RecentBean;

import java.util.List;

public interface IRecentView extends BaseMvpView<List<RecentBean>> {

}
