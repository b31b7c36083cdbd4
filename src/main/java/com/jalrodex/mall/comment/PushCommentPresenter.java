/*
 * Loads the data for the review form and submits the finished reviews for an order. pushComment
 * first uploads each local image through uploadImage, one file at a time, then serialises the list
 * with Gson and sends it as the comments parameter. Progress shown at the start of each flow is
 * hidden on success or failure; a failed image upload ends the chain without the comments being
 * sent.
 */
package com.jalrodex.mall.comment;

import com.google.gson.Gson;
import com.jalrodex.common.bean.UploadImageBean;
import com.jalrodex.common.network.NetworkCallback;
import com.jalrodex.common.network.UrlName;
import com.jalrodex.common.presenter.BasePresenter;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class PushCommentPresenter extends BasePresenter<IPushCommentView> {
    /**
     * Fired once, after uploadImage has walked past the last item.
     */
    private interface OnUploadImagesCompleteListener {
        void onUploadImagesComplete();
    }

    public void loadData(final String orderId) {
        showFirstProgress();
        HashMap<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        // Success hands the bean to the view; failure passes the code and message to onError.
        networkRequest.get(UrlName.MALL_COMMENT_READY, params, true, new NetworkCallback<CommentReadyBean>() {
            @Override
            protected void onSuccess(final CommentReadyBean result) {
                hideProgress();
                getView().onLoadSuccess(result, true);
            }

            @Override
            protected void onFail(int code, String message) {
                hideProgress();
                getView().onError(code, message);
            }
        });
    }

    public void pushComment(final String orderId, final List<PushCommentAdapter.PushCommentBean> list) {
        showProgress();
        uploadImage(list, 0, 0, new OnUploadImagesCompleteListener() {
            @Override
            public void onUploadImagesComplete() {
                HashMap<String, String> params = new HashMap<>();
                params.put("orderId", orderId);
                // Runs only after all uploads, so each bean's imageUrl already holds the returned
                // URLs; the transient images list is left out.
                String commentsJson = new Gson().toJson(list);
                params.put("comments", commentsJson);
                networkRequest.get(UrlName.MALL_COMMENT_PUSH, params, true, new NetworkCallback() {
                    @Override
                    protected void onSuccess(Object result) {
                        getView().onPushCommentSuccess();
                        hideProgress();
                    }

                    @Override
                    protected void onFail(int code, String message) {
                        hideProgress();
                    }
                });
            }
        });
    }

    /**
     * Walks all images as a cursor (indexItem, indexImage), recursing from each upload's success
     * callback so uploads run strictly in sequence and URLs land in imageUrl in path order. With
     * items holding 2 and 0 images: (0,0) and (0,1) upload, (0,2) moves to (1,0), which has none,
     * moves to (2,0), and the listener fires. An empty list completes at once.
     */
    public void uploadImage(final List<PushCommentAdapter.PushCommentBean> list, final int indexItem, final int indexImage, final OnUploadImagesCompleteListener onUploadImagesCompleteListener) {
        if (indexItem >= list.size()) {
            // 递归结束
            onUploadImagesCompleteListener.onUploadImagesComplete();
        } else {
            final PushCommentAdapter.PushCommentBean pushCommentBean = list.get(indexItem);
            if (pushCommentBean.images != null && !pushCommentBean.images.isEmpty() && indexImage < pushCommentBean.images.size()) {
                String imagePath = pushCommentBean.images.get(indexImage);
                networkRequest.postImageOnly(UrlName.UPLOAD_IMAGE, new File(imagePath), true, new NetworkCallback<UploadImageBean>() {
                    @Override
                    protected void onSuccess(UploadImageBean result) {
                        pushCommentBean.imageUrl.add(result.getUrl());
                        uploadImage(list, indexItem, indexImage + 1, onUploadImagesCompleteListener);
                    }

                    @Override
                    protected void onFail(int code, String message) {
                        // No further recursion happens, so the listener never fires and the
                        // comments are not sent.
                        hideProgress();
                    }
                });
            } else {
                uploadImage(list, indexItem + 1, 0, onUploadImagesCompleteListener);
            }
        }
    }
}
