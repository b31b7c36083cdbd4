/*
 * Loads refund application data for an order and submits a refund request in two phases. refund
 * shows progress, then uploadImages posts the local image paths one by one and collects the
 * returned URLs. Once the list is exhausted, the completion listener builds the submit parameters,
 * with the URLs as JSON, and sends them. Progress stays shown through all uploads and is hidden by
 * the submit's callbacks or by the first failed upload.
 */
package com.jalrodex.mall.order.refund.presenter;

import com.google.gson.Gson;
import com.jalrodex.common.bean.UploadImageBean;
import com.jalrodex.common.network.NetworkCallback;
import com.jalrodex.common.network.UrlName;
import com.jalrodex.common.presenter.BasePresenter;
import com.jalrodex.mall.order.refund.bean.RefundApplyBean;
import com.jalrodex.mall.order.refund.iview.IRefundView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RefundPresenter extends BasePresenter<IRefundView> {
    /**
     * Continuation that lets the callback-driven upload chain hand control back to refund after
     * the last image.
     */
    private interface OnUploadImagesCompleteListener {
        void onComplete();
    }

    /**
     * 加载申请退款信息
     *
     * @param orderId    订单号
     */
    public void loadData(String orderId) {
        showProgress();

        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);

        networkRequest.get(UrlName.MALL_REFUND_APPLY, params, false, new NetworkCallback<RefundApplyBean>() {
            @Override
            protected void onSuccess(RefundApplyBean result) {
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

    public void refund(String orderId, int refundTypeId,
                       int reasonId, int refundModeId,
                       String price, String desc, List<String> imagePaths) {
        showProgress();
        // Filled by uploadImages in upload order, so URL i matches path i; with no paths it stays
        // empty and Gson writes it as [].
        List<String> urls = new ArrayList<>();
        //先上传所有的图片

        uploadImages(imagePaths, 0, urls, new OnUploadImagesCompleteListener() {
            @Override
            public void onComplete() {
                Map<String, String> params = new HashMap<>();
                params.put("orderId", orderId);
                params.put("refundTypeId", String.valueOf(refundTypeId));
                params.put("reasonId", String.valueOf(reasonId));
                params.put("refundModeId", String.valueOf(refundModeId));
                params.put("price", price);
                params.put("desc", desc);
                params.put("images", new Gson().toJson(urls));

                // The submit response is taken as a raw Object and not read; only success or
                // failure reaches the view.
                networkRequest.get(UrlName.MALL_REFUND_SUBMIT, params, false, new NetworkCallback() {
                    @Override
                    protected void onSuccess(Object result) {
                        hideProgress();
                        getView().onSendRefundSuccess();
                    }

                    @Override
                    protected void onFail(int code, String message) {
                        hideProgress();
                        getView().onError(code, message);
                    }
                });
            }
        });
    }

    //递归全部上传
    private void uploadImages(List<String> imagePaths, int index, List<String> outPutUrls,
                              OnUploadImagesCompleteListener onCompleteListener) {
        // Null, empty and an index past the end all fall to the else branch, so a refund without
        // images submits at once. With two paths the calls run index 0, then 1, then 2, which
        // completes.
        if (imagePaths != null && !imagePaths.isEmpty() && index < imagePaths.size()) {
            String path = imagePaths.get(index);
            // The next upload starts only from this one's onSuccess, so images go up one at a time
            // in list order.
            networkRequest.postImageOnly(UrlName.UPLOAD_IMAGE, new File(path), false, new NetworkCallback<UploadImageBean>() {
                @Override
                protected void onSuccess(UploadImageBean result) {
                    outPutUrls.add(result.getUrl());
                    uploadImages(imagePaths, index + 1, outPutUrls, onCompleteListener);
                }

                @Override
                protected void onFail(int code, String message) {
                    // A failed upload ends the chain here: remaining images are skipped and
                    // onComplete is never reached, so nothing is submitted; the view is told why.
                    hideProgress();
                    getView().onError(code, message);
                }
            });
        } else {
            //已经全部上传完了
            onCompleteListener.onComplete();
        }
    }
}
