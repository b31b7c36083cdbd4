/*
 * Shows a web page in a WebView with a title-bar button that opens a WeChat share dialog. The page
 * address, title and share fields come from query parameters of the launching URI. The session
 * sign is appended only for pages under the app's base URL. Links with the jalrodex scheme go to
 * UriDispatcher instead of loading, and Back walks the web history first. WeChat results arriving
 * through onNewIntent are handed to the SDK, which calls back onReq or onResp.
 */
package com.jalrodex.share2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.jalrodex.common.activity.BaseActivity;
import com.jalrodex.common.network.HttpConnection;
import com.jalrodex.common.network.Urls;
import com.jalrodex.common.route.UriDispatcher;

public class WebShareViewActivity extends BaseActivity implements IWXAPIEventHandler {
    private final String TAG = "WebShareViewActivity";
    private WebView webView;

    private String url;
    private String title;
    private String wxAppId;
    private String sign;
    private String shareUrl;
    private String shareDesc;
    private String shareTitle;
    private String shareImage;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_share_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        setTitle("分享好友");
        TextView rightView = (TextView) findViewById(R.id.tv_right);
        rightView.setVisibility(View.VISIBLE);
        rightView.setText("分享");
        rightView.setOnClickListener(onClickListener);
        // These values are read once here and used later by the click listener, so sharing always
        // uses what the launching URI carried.
        url = getQueryParameter("url");
        shareUrl = getQueryParameter("shareUrl");
        shareDesc = getQueryParameter("shareDesc");
        shareTitle = getQueryParameter("shareTitle");
        shareImage = getQueryParameter("shareImage");
        title = getQueryParameter("activityTitle");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        wxAppId = "YOUR_WX_APP_ID";
        sign = HttpConnection.getInstance().getSign();
        Log.i(TAG, shareUrl + ";" + shareDesc+";"+shareTitle+";"+shareImage);
        webView = (WebView) findViewById(R.id.web_share_view);
        // The sign goes only to pages of the app's own server.
        if (TextUtils.isEmpty(sign) || !url.startsWith(Urls.getBaseUrl() + "/")) {
            // This branch runs when there is no sign or the page lies outside the base URL. The
            // trailing slash in the check stops a host that merely begins with the base text from
            // counting as inside.
            webView.loadUrl(url);
        } else {
            // Example with base B and sign S: "B/page?id=1" becomes "B/page?id=1&sign=S", while
            // "B/page" becomes "B/page?sign=S".
            webView.loadUrl(url + (url.contains("?") ? "&sign=" : "?sign=") + sign);
        }
        WebSettings webSettings = webView.getSettings();
        //设置可以运行JS脚本
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                // A page title replaces the one set from activityTitle, but an empty page title
                // leaves the current title unchanged.
                if (!TextUtils.isEmpty(title)) {
                    WebShareViewActivity.this.setTitle(title);
                }
            }
        });
        //自定义WebViewClient，拦截xiaoma协议交给UriDispatcher处理
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                boolean isOverRiding = false;
                // Returning true tells the WebView not to load the link itself. Only
                // jalrodex-scheme links are dispatched; every other link gets the default
                // handling.
                if (!TextUtils.isEmpty(url) && "jalrodex".equals(Uri.parse(url).getScheme())) {
                    UriDispatcher.getInstance().dispatch(WebShareViewActivity.this, url);
                    isOverRiding = true;
                } else {
                    isOverRiding = super.shouldOverrideUrlLoading(webView, url);
                }
                return isOverRiding;
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new API object is built for each intent with the stored app id. handleIntent takes
        // this activity as handler, so the SDK's result reaches onReq or onResp.
        WXAPIFactory.createWXAPI(this, wxAppId, true).handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.i("微信分析", "WXPayEntryActivity onReq=" + baseReq);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        String result="";
        // The code is only mapped to a label and logged; nothing is shown to the user.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result="errcode_success";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result="errcode_cancel";
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result="errcode_deny";
                break;
            default:
                result="errcode_unknown";
                break;
        }
        Log.i(TAG, "--------onResp(BaseResp resp)=" + result);
    }


    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's history and closes the activity only when no
        // earlier page remains.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    //分享事件
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener is set in a field initializer, so it already exists when onCreate
            // attaches it. The dialog receives the share fields and app id as they are at click
            // time.
            ShareDialogFragment.show(getSupportFragmentManager(),
                    shareTitle,shareImage, shareUrl, shareDesc, wxAppId);
        }
    };
}
