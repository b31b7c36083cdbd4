/*
 * Wraps a shared OkHttp client in a lazily created singleton that sends asynchronous GET, form
 * POST and image-upload requests. Each public request method first checks its inputs. On a bad
 * input it reports the problem through the callback's postOnFail with code -1 and returns null
 * instead of a Call; otherwise it builds the request, enqueues it and returns the Call so the
 * caller can cancel it. GET parameters go into the query string through generateGetUrl, and POST
 * parameters go into a multipart form through generateMultiPartBuilder. Both add the device id,
 * plus the sign once setSign has stored a non-empty value. Responses reach OkHttpCallBack, which
 * hands them to NetworkCallback.parse unless the call was cancelled.
 */
package com.jalrodex.common.network;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.jalrodex.common.bean.UploadImageBean;
import com.jalrodex.common.init.CommonInit;
import com.jalrodex.common.util.DeviceInfoUtil;
import com.jalrodex.common.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpConnection {
    public static final String TAG = HttpConnection.class.getSimpleName();

    /**
     * Fetched once in the constructor from HttpClient's singleton, so every request made through
     * this class goes through that same client.
     */
    private OkHttpClient httpClient;

    /**
     * Code reported to onFail for input-check failures and for transport errors that occur before
     * any HTTP status exists.
     */
    private static final int CODE_UNKNOWN_ERROR = -1;

    private static HttpConnection instance;

    /**
     * Sent as a 'sign' query parameter or form field while it is non-empty; null or empty leaves
     * it out. It is read each time a request is built, so setSign only affects requests built
     * afterwards.
     */
    private String sign;

    private HttpConnection() {
        httpClient = HttpClient.getInstance().getClient();
    }

    /**
     * synchronized makes the null check and the creation one step, so callers racing on first use
     * all get the same instance.
     */
    public static synchronized HttpConnection getInstance() {
        if (instance == null) {
            instance = new HttpConnection();
        }
        return instance;
    }

    /**
     * The query string is built from params in the map's order, followed by did, then sign when
     * set, then platform and versionName. For example, a url with no query and params {page=2}
     * becomes ?page=2&did=<id>&sign=<sign>&platform=android&versionName=<name>. showToast is
     * passed on to parse, where it decides whether a server error message is toasted.
     */
    public Call get(@NonNull String url, Map<String, String> params, boolean showToast, NetworkCallback callback) {
        if (TextUtils.isEmpty(url)) {
            String error = "url == null";
            Logger.e(error);
            callback.postOnFail(CODE_UNKNOWN_ERROR, error);
            return null;
        }

        // url is rebound so the logged address and the requested address both include the added
        // parameters.
        url = generateGetUrl(url, params);

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.get();

        Request request = builder.build();
        Logger.i(TAG, "url:" + url);

        Call call = httpClient.newCall(request);
        call.enqueue(new OkHttpCallBack(callback, showToast));
        return call;
    }

    /**
     * params are sent as multipart form parts, not url-encoded, together with did and sign; unlike
     * get, platform and versionName are not added here.
     */
    public Call post(@NonNull String url, Map<String, String> params, boolean showToast, NetworkCallback callback) {
        if (TextUtils.isEmpty(url)) {
            String error = "url == null";
            Logger.e(error);
            callback.postOnFail(CODE_UNKNOWN_ERROR, error);
            return null;
        }

        MultipartBody.Builder multiBuilder = generateMultiPartBuilder(params);

        RequestBody body = multiBuilder.build();

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(body);

        Request request = builder.build();
        Logger.i(TAG, "url:" + url);

        Call call = httpClient.newCall(request);
        call.enqueue(new OkHttpCallBack(callback, showToast));
        return call;
    }

    /**
     * Uploads one file as form part 'image' with file name image.png and type image/png, whatever
     * the file's real format, alongside params. Each failed check below returns null without
     * enqueuing anything, while the callback still gets onFail on the main thread.
     */
    public Call postImage(@NonNull String url, Map<String, String> params, @NonNull File file, boolean showToast, NetworkCallback callback) {
        if (TextUtils.isEmpty(url)) {
            String error = "url == null";
            Logger.e(error);
            callback.postOnFail(CODE_UNKNOWN_ERROR, error);
            return null;
        }

        if (file == null) {
            String error = "file == null";
            Logger.e(error);
            callback.postOnFail(CODE_UNKNOWN_ERROR, error);
            return null;
        }

        if (!file.exists()) {
            String error = "file not exists";
            Logger.e(error);
            callback.postOnFail(CODE_UNKNOWN_ERROR, error);
            return null;
        }

        // Empty files are rejected as well as missing ones, so a zero-length image part is never
        // sent.
        if (file.length() <= 0) {
            String error = "file length() <= 0";
            Logger.e(error);
            callback.postOnFail(CODE_UNKNOWN_ERROR, error);
            return null;
        }

        MultipartBody.Builder multiBuilder = generateMultiPartBuilder(params);

        multiBuilder.addFormDataPart("image", "image.png",
                RequestBody.create(MediaType.parse("image/png"), file));

        RequestBody body = multiBuilder.build();

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(body);

        Request request = builder.build();
        Logger.i(TAG, "url:" + url);

        Call call = httpClient.newCall(request);
        call.enqueue(new OkHttpCallBack(callback, showToast));
        return call;
    }

    /**
     * Every file uses the part name 'image[]', so they reach the server as repeated fields under
     * one name.
     */
    public Call postMultiImage(@NonNull String url, Map<String, String> params, @NonNull List<File> files, boolean showToast, NetworkCallback callback) {
        if (TextUtils.isEmpty(url)) {
            String error = "url == null";
            Logger.e(error);
            callback.postOnFail(CODE_UNKNOWN_ERROR, error);
            return null;
        }

        if (files == null) {
            String error = "files == null";
            Logger.e(error);
            callback.postOnFail(CODE_UNKNOWN_ERROR, error);
            return null;
        }

        if (files.isEmpty()) {
            String error = "files isEmpty";
            Logger.e(error);
            callback.postOnFail(CODE_UNKNOWN_ERROR, error);
            return null;
        }

        MultipartBody.Builder multiBuilder = generateMultiPartBuilder(params);

        // Files are checked as they are added, and the first missing or empty one aborts the whole
        // request. Nothing is sent even if earlier files passed.
        for (File file : files) {
            if (!file.exists()) {
                String error = "file not exists";
                Logger.e(error);
                callback.postOnFail(CODE_UNKNOWN_ERROR, error);
                return null;
            }

            if (file.length() <= 0) {
                String error = "file length() <= 0";
                Logger.e(error);
                callback.postOnFail(CODE_UNKNOWN_ERROR, error);
                return null;
            }

            multiBuilder.addFormDataPart("image[]", "image.png",
                    RequestBody.create(MediaType.parse("image/png"), file));
        }

        RequestBody body = multiBuilder.build();

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(body);

        Request request = builder.build();
        Logger.i(TAG, "url:" + url);

        Call call = httpClient.newCall(request);
        call.enqueue(new OkHttpCallBack(callback, showToast));
        return call;
    }

    /**
     * Same single-image upload as postImage but without extra params, so only did and sign go with
     * the image. The callback's type argument must be UploadImageBean or a subclass.
     */
    public Call postImageOnly(@NonNull String url, @NonNull File file,
                              boolean showToast, NetworkCallback<? extends UploadImageBean> callback) {
        if (TextUtils.isEmpty(url)) {
            String error = "url == null";
            Logger.e(error);
            callback.postOnFail(CODE_UNKNOWN_ERROR, error);
            return null;
        }

        if (file == null) {
            String error = "file == null";
            Logger.e(error);
            callback.postOnFail(CODE_UNKNOWN_ERROR, error);
            return null;
        }

        if (!file.exists()) {
            String error = "file not exists";
            Logger.e(error);
            callback.postOnFail(CODE_UNKNOWN_ERROR, error);
            return null;
        }

        if (file.length() <= 0) {
            String error = "file length() <= 0";
            Logger.e(error);
            callback.postOnFail(CODE_UNKNOWN_ERROR, error);
            return null;
        }

        // Passing null params makes the builder hold only the did and sign fields.
        MultipartBody.Builder multiBuilder = generateMultiPartBuilder(null);

        multiBuilder.addFormDataPart("image", "image.png",
                RequestBody.create(MediaType.parse("image/png"), file));

        RequestBody body = multiBuilder.build();

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(body);

        Request request = builder.build();
        Logger.i(TAG, "url:" + url);

        Call call = httpClient.newCall(request);
        call.enqueue(new OkHttpCallBack(callback, showToast));
        return call;
    }

    /**
     * Returns the same client these methods use, for callers that build their own requests.
     */
    public OkHttpClient getHttpClient() {
        return httpClient;
    }
    /**
     * buildUpon keeps the url's existing path and query, and appendQueryParameter encodes each key
     * and value. A null params map skips straight to the fixed fields.
     */
    private String generateGetUrl(String url, Map<String, String> params) {
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();

        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        // The device id is looked up from the application context on every call and is always
        // appended.
        Context context = CommonInit.getAppContext();
        String deviceId = DeviceInfoUtil.getDeviceId(context);
        builder.appendQueryParameter("did", deviceId);
        if (!TextUtils.isEmpty(sign)) {
            builder.appendQueryParameter("sign", sign);
        }
        builder.appendQueryParameter("platform", "android");
        builder.appendQueryParameter("versionName", DeviceInfoUtil.getAppVersionName(CommonInit.getAppContext()));
        return builder.build().toString();
    }

    /**
     * Builds a FORM-type multipart body with one text part per param entry, then did and sign.
     * Callers add file parts to the returned builder before calling build().
     */
    private MultipartBody.Builder generateMultiPartBuilder(Map<String, String> params) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                Logger.i(String.format("url form %s : %s", entry.getKey(), entry.getValue()));
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }

        Context context = CommonInit.getAppContext();
        String deviceId = DeviceInfoUtil.getDeviceId(context);
        builder.addFormDataPart("did", deviceId);
        if (!TextUtils.isEmpty(sign)) {
            builder.addFormDataPart("sign", sign);
        }
        return builder;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * Connects OkHttp's background-thread callback to NetworkCallback. A null callback is replaced
     * by the no-op default below, so responses are still read and discarded instead of causing a
     * crash.
     */
    private class OkHttpCallBack implements Callback {

        private boolean showToast;

        private NetworkCallback callback = new NetworkCallback() {

            @Override
            protected void onSuccess(Object o) {

            }

            @Override
            protected void onFail(int code, String message) {

            }
        };

        public OkHttpCallBack(NetworkCallback callback, boolean showToast) {
            if (callback != null) {
                this.callback = callback;
            }
            this.showToast = showToast;
        }

        /**
         * A cancelled call only logs, so a caller that cancels gets neither onSuccess nor onFail.
         * Any other IO error becomes onFail(-1, exception message).
         */
        @Override
        public void onFailure(Call call, IOException e) {
            Logger.p(e);
            if (call.isCanceled()) {
                Logger.i("请求已被取消");
            } else {
                callback.postOnFail(CODE_UNKNOWN_ERROR, e.getMessage());
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            Logger.i(TAG, "code: " + response.code() + response.message());
            // The response is closed here because parse, which would otherwise read and close the
            // body, is skipped.
            if (call.isCanceled()) {
                Logger.i("请求已被取消");
                response.close();
            } else {
                callback.parse(response, showToast);
            }
        }
    }

}
