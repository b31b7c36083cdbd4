/*
 * Group list view whose loaded data is a list of GroupInfo.
 */
package com.jalrodex.im.iView;

import com.jalrodex.common.ivew.BaseMvpView;
import com.jalrodex.im.bean.GroupInfo;

import java.util.List;

public interface IGroupListView extends BaseMvpView<List<GroupInfo>> {

}
