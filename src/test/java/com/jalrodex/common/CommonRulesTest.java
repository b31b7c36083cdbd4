/*
 * Checks the common module's shared rules under Robolectric. It covers how NetworkCallback.parse
 * turns a JSON envelope into onSuccess or onFail, how UriDispatcher maps a link to an activity
 * intent, and how BasePresenter.argsAddWp adds the paging cursor. Parse results are delivered
 * through the main looper, so each parse test idles that looper before asserting. Responses are
 * built in memory by response(), so no server is contacted.
 */
package com.jalrodex.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.jalrodex.TestSupport;
import com.jalrodex.app.MainActivity;
import com.jalrodex.common.bean.LoginBean;
import com.jalrodex.common.ivew.BaseMvpView;
import com.jalrodex.common.network.NetworkCallback;
import com.jalrodex.common.presenter.BasePresenter;
import com.jalrodex.common.route.UriDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonRulesTest {

    @Test
    public void envelopeWithCode1001IsParsedIntoTheBean() {
        // A one-element array lets the anonymous callback hand its result out, since captured
        // locals must be effectively final.
        final LoginBean[] got = new LoginBean[1];
        // The envelope carries status.code 1001 and a result object whose tip and user fields the
        // test expects to land on LoginBean.
        new NetworkCallback<LoginBean>() {
            protected void onSuccess(LoginBean response) {
                got[0] = response;
            }

            protected void onFail(int code, String error) {
                // Any failure path fails the test and carries the envelope's message.
                throw new AssertionError(error);
            }
        }.parse(response("{\"status\":{\"code\":1001,\"msg\":\"\"},\"result\":{\"tip\":\"hi\",\"user\":{\"userId\":\"7\",\"sign\":\"s\"}}}"), true);
        // The result is posted to the main looper, so without idling got[0] would still be null
        // and the next line would throw.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7", got[0].getUser().getUserId());
        assertEquals("hi", got[0].getTip());
    }

    @Test
    public void envelopeWithAnotherCodeReachesOnFailWithCodeAndMsg() {
        final String[] got = new String[1];
        new NetworkCallback<LoginBean>() {
            protected void onSuccess(LoginBean response) {
                throw new AssertionError("success");
            }

            protected void onFail(int code, String error) {
                got[0] = code + " " + error;
            }
        }.parse(response("{\"status\":{\"code\":1003,\"msg\":\"请先登录\"},\"result\":{}}"), true);
        shadowOf(Looper.getMainLooper()).idle();
        // Code and msg reach onFail unchanged, and the same msg is also expected as the latest
        // toast that TestSupport.toast reads.
        assertEquals("1003 请先登录", got[0]);
        assertEquals("请先登录", TestSupport.toast());
    }

    @Test
    public void uriDispatcherOpensTheHostsActivityWithTheLinkAsData() {
        // The activity is built but not set up; it only serves as the Context for building and
        // dispatching intents.
        MainActivity from = Robolectric.buildActivity(MainActivity.class).get();
        Uri link = Uri.parse("jalrodex://mallItem?itemId=5");
        Intent intent = UriDispatcher.getInstance().getUriIntent(from, link);
        // Host mallItem maps to the item detail class, and the whole link, query included, stays
        // as the intent data so the target can read itemId.
        assertEquals("com.jalrodex.mall.item.ItemDetailActivity", intent.getComponent().getClassName());
        assertEquals(link, intent.getData());

        Intent unknown = UriDispatcher.getInstance().getUriIntent(from, Uri.parse("jalrodex://nowhere"));
        // An unknown host falls back to an intent for MainActivity.
        assertEquals(MainActivity.class.getName(), unknown.getComponent().getClassName());
        UriDispatcher.getInstance().dispatch(from, "jalrodex://nowhere");
        UriDispatcher.getInstance().dispatch(from, null);
        // Neither the unknown host nor a null link leads dispatch to start anything, so the shadow
        // records no started activity.
        assertNull(shadowOf(from).getNextStartedActivity());
    }

    @Test
    public void argsAddWpAddsTheCursorOnlyWhenThereIsOne() {
        PagedPresenter presenter = new PagedPresenter();
        // With a null cursor and null params a map still comes back, but it has no wp key.
        assertFalse(presenter.page(null, null).containsKey("wp"));
        Map<String, String> params = new HashMap<>();
        params.put("status", "1");
        // With cursor p2 the returned map holds wp=p2 and keeps the caller's status entry.
        Map<String, String> more = presenter.page("p2", params);
        assertEquals("p2", more.get("wp"));
        assertEquals("1", more.get("status"));
    }

    /**
     * Subclass that lets the test set the protected wp field and call argsAddWp.
     */
    static class PagedPresenter extends BasePresenter<BaseMvpView> {
        Map<String, String> page(String cursor, Map<String, String> params) {
            wp = cursor;
            return argsAddWp(params);
        }
    }

    /**
     * OkHttp's builder needs a request, protocol, code and message before build() succeeds; the
     * local URL is only metadata and is never called.
     */
    private static Response response(String json) {
        return new Response.Builder().request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), json)).build();
    }
}
