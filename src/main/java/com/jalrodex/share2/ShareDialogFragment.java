/*
 * Shows a chooser with two WeChat targets and, on a tap, shares the page described by the fragment
 * arguments to the chosen one. show() packs five strings into the arguments Bundle, and
 * onCreateDialog turns the tapped index into a WeChat scene. share() then downloads the image on
 * an OkHttp thread and hands a JPEG thumbnail, or null, back to the main thread. There send()
 * builds and sends the request. No instance state is used: everything travels through the Bundle
 * that show() sets before the dialog exists.
 */
package com.jalrodex.share2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalrodex.common.network.HttpClient;
import com.jalrodex.common.util.XMToast;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Shares a web page through WeChat, to a friend or the timeline: its title, description, link and
 * a thumbnail of its image (none when the image can't be loaded). WeChat's answer comes back to
 * the sharing activity.
 */
public class ShareDialogFragment extends DialogFragment {
    /**
     * Longest thumbnail side in pixels: thumb() scales the larger image side to this value and
     * keeps the aspect ratio.
     */
    private static final int THUMB_SIZE = 120;

    /**
     * Stores the five strings under the keys that share() and send() read back, and adds the
     * dialog under the tag "share".
     */
    public static void show(FragmentManager fm, String shareTitle, String shareImage, String shareUrl, String shareDesc, String wxAppId) {
        Bundle args = new Bundle();
        args.putString("title", shareTitle);
        args.putString("image", shareImage);
        args.putString("url", shareUrl);
        args.putString("desc", shareDesc);
        args.putString("wxAppId", wxAppId);
        ShareDialogFragment fragment = new ShareDialogFragment();
        fragment.setArguments(args);
        fragment.show(fm, "share");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Index 0 of the item list maps to the chat scene and every other index to the timeline.
        return new AlertDialog.Builder(getActivity()).setTitle("分享到")
                .setItems(new String[]{"微信好友", "微信朋友圈"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The host activity is read at click time and then kept by the download
                        // callback, so it outlives the dialog.
                        share(getActivity(), getArguments(),
                                which == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline);
                    }
                }).create();
    }

    /**
     * A missing or empty image string, or one HttpUrl.parse rejects (it returns null), skips the
     * download and shares at once without a thumbnail.
     */
    private static void share(final Activity activity, final Bundle args, final int scene) {
        HttpUrl image = TextUtils.isEmpty(args.getString("image")) ? null : HttpUrl.parse(args.getString("image"));
        if (image == null) {
            send(activity, args, scene, null);
            return;
        }
        // OkHttp calls back on its own threads, so this handler moves send() and any failure toast
        // onto the main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        HttpClient.getInstance().getClient().newCall(new Request.Builder().url(image).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure still shares the page, only without a thumbnail.
                post(null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A non-success status, or a body BitmapFactory can't decode (it returns null),
                // gives a null thumbnail; the body is read fully before the response is closed.
                post(response.isSuccessful() ? thumb(BitmapFactory.decodeStream(response.body().byteStream())) : null);
                response.close();
            }

            private void post(final byte[] thumb) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        send(activity, args, scene, thumb);
                    }
                });
            }
        });
    }

    private static byte[] thumb(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Example: a 600x400 image gives scale 120/600 = 0.2, so the thumbnail is 120x80.
        float scale = (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Math.max(1, …) keeps each side at least one pixel: 1000x2 scales to 120x0.24, which
        // rounds to 0 and is raised to 1.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 85 of the scaled bitmap; the byte size isn't checked here.
        small.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }

    /**
     * Wraps the link as a webpage object with title, description and the optional thumbnail, and
     * sends it to the chosen scene.
     */
    private static void send(Activity activity, Bundle args, int scene, byte[] thumb) {
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(args.getString("url")));
        message.title = args.getString("title");
        message.description = args.getString("desc");
        message.thumbData = thumb;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = message;
        req.scene = scene;
        IWXAPI api = WXAPIFactory.createWXAPI(activity, args.getString("wxAppId"), true);
        // The app id is registered before sendReq, and the same id that created the API object is
        // used.
        api.registerApp(args.getString("wxAppId"));
        // A false return from sendReq means the request never reached WeChat, so only then is the
        // failure toast shown.
        if (!api.sendReq(req)) {
            XMToast.makeText("分享失败", Toast.LENGTH_SHORT).show();
        }
    }
}
