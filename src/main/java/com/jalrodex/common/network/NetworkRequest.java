/*
 * Front for requests named by UrlName. Each method turns the name into an address with Urls.getUrl
 * and hands it, with its other arguments, to the shared HttpConnection. It returns that okhttp
 * Call so the caller can cancel it.
 */
package com.jalrodex.common.network;

import com.jalrodex.common.bean.UploadImageBean;

import java.io.File;
import java.util.Map;

import okhttp3.Call;

/**
 * Requests by endpoint name; the address comes from Urls, the transport from HttpConnection.
 */
public class NetworkRequest {

    public Call get(UrlName name, Map<String, String> params, boolean showToast, NetworkCallback callback) {
        return HttpConnection.getInstance().get(Urls.getUrl(name), params, showToast, callback);
    }

    public Call post(UrlName name, Map<String, String> params, boolean showToast, NetworkCallback callback) {
        return HttpConnection.getInstance().post(Urls.getUrl(name), params, showToast, callback);
    }

    public Call postImage(UrlName name, Map<String, String> params, File file, boolean showToast, NetworkCallback callback) {
        return HttpConnection.getInstance().postImage(Urls.getUrl(name), params, file, showToast, callback);
    }

    /**
     * Sends only the file, with no form fields; the callback must accept UploadImageBean or a
     * subtype of it.
     */
    public Call postImageOnly(UrlName name, File file, boolean showToast, NetworkCallback<? extends UploadImageBean> callback) {
        return HttpConnection.getInstance().postImageOnly(Urls.getUrl(name), file, showToast, callback);
    }
}
