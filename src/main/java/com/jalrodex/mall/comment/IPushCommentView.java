/*
 * Comment form view: the base CommentReadyBean callbacks plus a notice that the comment was
 * posted.
 */
package com.jalrodex.mall.comment;

import com.jalrodex.common.ivew.BaseMvpView;

public interface IPushCommentView extends BaseMvpView<CommentReadyBean> {
    void onPushCommentSuccess();
}
