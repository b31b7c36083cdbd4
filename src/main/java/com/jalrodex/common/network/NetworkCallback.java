/*
 * Turns an OkHttp response into a typed result and delivers it on the Android main thread. parse
 * expects a JSON envelope with a status object holding code and msg, plus a result element. Only
 * status code 1001 leads to onSuccess, with result deserialized into the type the subclass
 * supplies for T. Every other outcome ends in onFail, including HTTP errors, malformed JSON, a
 * missing status and any other code. Subclasses implement only onSuccess and onFail, which
 * postOnSuccess and postOnFail post through a Handler bound to the main Looper.
 */
package com.jalrodex.common.network;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.internal.$Gson$Types;
import com.jalrodex.common.util.GsonUtils;
import com.jalrodex.common.util.Logger;
import com.jalrodex.common.util.XMToast;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class NetworkCallback<T> {
    private static final String TAG = NetworkCallback.class.getSimpleName();

    private Handler handler = new Handler(Looper.getMainLooper());

    private Gson gson = GsonUtils.getInstance().getGson();

    /**
     * Runs on the thread that delivered the response; only the final callbacks are posted to the
     * main thread. A non-2xx response reports its HTTP status code and reason phrase.
     */
    public final void parse(Response response, final boolean showToast) {
        if (!response.isSuccessful()) {
            postOnFail(response.code(), response.message());
        } else {
            try {
                String json = response.body().string();
                Logger.d(TAG, json);
                final MessageHead head;
                try {
                    head = gson.fromJson(json, MessageHead.class);
                } catch (Exception e) {
                    Logger.p(e);
                    postOnFail(-1, e.getMessage());
                    return;
                }
                if (head.getStatus() != null) {
                    if (head.getStatus().getCode() == 1001) {
                        // T is read from the subclass's generic superclass, so new
                        // NetworkCallback<UploadImageBean>(){} parses result as UploadImageBean. A
                        // raw subclass has no type argument, so a bare Object is delivered
                        // instead.
                        Type superclass = getClass().getGenericSuperclass();
                        if (superclass instanceof ParameterizedType) {
                            ParameterizedType parameterized = (ParameterizedType) superclass;
                            Type type = $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
                            T t = gson.fromJson(head.result, type);
                            postOnSuccess(t);
                        } else {
                            postOnSuccess((T) new Object());
                        }
                    } else {
                        // On a server-reported error, msg is toasted on the main thread only when
                        // showToast is set, and then the server's own code and msg are passed to
                        // onFail.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (showToast) XMToast.makeText(head.getStatus().getMsg(),Toast.LENGTH_SHORT).show();
                                onFail(head.getStatus().getCode(), head.getStatus().getMsg());
                            }
                        });
                    }
                } else {
                    postOnFail(-1, "head.getStatus() == null");
                }
            } catch (Exception e) {
                Logger.p(e);
                postOnFail(-1, e.getMessage());
            }
        }
    }

    final void postOnSuccess(final T t) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onSuccess(t);
            }
        });
    }

    final void postOnFail(final int code, final String error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onFail(code, error);
            }
        });
    }

    protected abstract void onSuccess(T response);

    protected abstract void onFail(int code, String error);

    /**
     * result is kept as a raw JsonElement so it can be parsed into T only after the status check
     * passes.
     */
    public class MessageHead implements Serializable {
        private JsonElement result;
        private StatusBean status;

        public StatusBean getStatus() {
            return status;
        }

        public void setStatus(StatusBean status) {
            this.status = status;
        }

        public JsonElement getResult() {
            return result;
        }

        public void setResult(JsonElement result) {
            this.result = result;
        }

        public class StatusBean implements Serializable {

            private int code;
            private String msg;

            public int getCode() {
                return code;
            }

            public void setCode(int code) {
                this.code = code;
            }

            public String getMsg() {
                return msg;
            }

            public void setMsg(String msg) {
                this.msg = msg;
            }
        }
    }
}
