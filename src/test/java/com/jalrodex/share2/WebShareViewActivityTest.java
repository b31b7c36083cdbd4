package com.jalrodex.share2;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.jalrodex.TestSupport;
import com.jalrodex.common.network.HttpConnection;
import com.jalrodex.stub.server.StubServer;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXApiStandIn;
import com.tencent.smtt.sdk.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import androidx.test.platform.app.InstrumentationRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebShareViewActivityTest {
    private StubServer server;
    private String page;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        // With no sign, each test starts logged out; tests that need a sign call TestSupport.login
        // before opening the activity.
        HttpConnection.getInstance().setSign(null);
        // lastShare is static, so without this reset a share made by an earlier test could satisfy
        // or break the null checks below.
        WXApiStandIn.lastShare = null;
        // The returned URL of the stored file serves both as the route's url value and as the URL
        // the WebView is expected to load.
        page = server.storeFile("<html><title>春季活动</title></html>".getBytes(), "html");
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    private static String route(String... pairs) {
        Uri.Builder b = Uri.parse("jalrodex://webShare").buildUpon();
        for (int i = 0; i < pairs.length; i += 2) {
            b.appendQueryParameter(pairs[i], pairs[i + 1]);
        }
        return b.build().toString();
    }

    private static WebView web(WebShareViewActivity a) {
        return (WebView) a.findViewById(R.id.web_share_view);
    }

    private static String title(WebShareViewActivity a) {
        return ((TextView) a.findViewById(R.id.tv_title)).getText().toString();
    }

    /** Title-bar 分享, then the dialog's item at position. */
    private static void share(WebShareViewActivity a, int position) {
        a.findViewById(R.id.tv_right).performClick();
        // The share dialog arrives through a fragment transaction, so it must be run before
        // findFragmentByTag can see "share".
        a.getSupportFragmentManager().executePendingTransactions();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("share")).getDialog();
        // Position 0 is expected to share to a chat (WXSceneSession) and 1 to the timeline, as
        // sharePage and shareToTimelineWithoutLoadableImage assert.
        dialog.getListView().performItemClick(null, position, position);
        // Waits for pending HTTP work so that lastShare is set before the caller reads it.
        TestSupport.waitHttp();
    }

    @Test
    public void openPage() {
        TestSupport.login();
        WebShareViewActivity a = TestSupport.open(route("url", page, "activityTitle", "活动"));
        WebView web = web(a);
        // After login, the sign from HttpConnection is appended as a query parameter of the loaded
        // URL.
        assertEquals(page + "?sign=" + HttpConnection.getInstance().getSign(), web.getUrl());
        assertEquals("活动", title(a));

        // Calling the chrome client directly plays the page reporting its title, and the title bar
        // is expected to follow it.
        web.getWebChromeClient().onReceivedTitle(web, "春季活动");
        assertEquals("春季活动", title(a));

        // the page loads, then a link in it is followed: the WebView keeps both in its history
        ShadowWebView history = shadowOf((android.webkit.WebView) web.getView());
        history.pushEntryToHistory(web.getUrl());
        String next = server.baseUrl() + "/files/next.html";
        // false means the link is left for the WebView to load instead of being taken by the app.
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(web, next));
        history.pushEntryToHistory(next);
        // The first back press steps back in history, so the activity stays open; the second, from
        // the first entry, finishes it.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertTrue(web.getUrl().startsWith(page));
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void pageOpensWithoutSignWhenLoggedOut() {
        WebShareViewActivity a = TestSupport.open(route("url", page));
        assertEquals(page, web(a).getUrl());
        assertEquals("分享好友", title(a));
    }

    @Test
    public void signJoinsAnExistingQuery() {
        TestSupport.login();
        WebShareViewActivity a = TestSupport.open(route("url", page + "?id=3"));
        assertEquals(page + "?id=3&sign=" + HttpConnection.getInstance().getSign(), web(a).getUrl());
    }

    @Test
    public void outsidePageGetsNoSign() {
        TestSupport.login();
        WebShareViewActivity a = TestSupport.open(route("url", "https://example.org/a.html"));
        assertEquals("https://example.org/a.html", web(a).getUrl());
    }

    @Test
    public void appLinkInPage() {
        WebShareViewActivity a = TestSupport.open(route("url", page));
        WebView web = web(a);
        // true means the app-scheme link is consumed: ItemDetailActivity is started and the
        // WebView stays on page.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, "jalrodex://mallItem?itemId=1"));
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals("com.jalrodex.mall.item.ItemDetailActivity", opened.getComponent().getClassName());
        assertEquals("1", opened.getData().getQueryParameter("itemId"));
        assertEquals(page, web.getUrl());
    }

    @Test
    public void sharePage() {
        String link = server.baseUrl() + "/files/share.html";
        WebShareViewActivity a = TestSupport.open(route("url", page, "shareTitle", "春季活动", "shareDesc", "满减",
                "shareUrl", link, "shareImage", server.placeholderImage("E83A3A")));
        share(a, 0);

        SendMessageToWX.Req req = WXApiStandIn.lastShare;
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("春季活动", req.message.title);
        assertEquals("满减", req.message.description);
        assertEquals(link, req.message.mediaObject.webpageUrl);
        // The thumbnail is filled because shareImage points at a placeholder image served by the
        // stub server.
        assertTrue(req.message.thumbData.length > 0);

        ShadowLog.clear();
        // The intent started by the share is fed back through onNewIntent, and the activity must
        // log a successful onResp under its tag.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(a, shadowOf(a).getNextStartedActivity());
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WebShareViewActivity")) {
            // With |=, a single matching log entry passes whatever other entries or order there
            // are.
            logged |= item.msg.endsWith("onResp(BaseResp resp)=errcode_success");
        }
        assertTrue(logged);
    }

    @Test
    public void shareToTimelineWithoutLoadableImage() {
        WebShareViewActivity a = TestSupport.open(route("url", page, "shareUrl", page,
                "shareImage", server.baseUrl() + "/files/missing.png"));
        share(a, 1);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXApiStandIn.lastShare.scene);
        // An image that cannot be loaded leaves thumbData null, yet the timeline share is still
        // sent.
        assertNull(WXApiStandIn.lastShare.message.thumbData);
    }

    @Test
    public void shareWithoutLinkIsRefused() {
        WebShareViewActivity a = TestSupport.open(route("url", page));
        share(a, 0);
        // Without shareUrl, nothing is sent, a failure toast appears and no activity is started.
        assertNull(WXApiStandIn.lastShare);
        assertEquals("分享失败", TestSupport.toast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
