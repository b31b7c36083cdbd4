/*
 * Helpers shared by the Robolectric tests: a StubServer per test whose URL becomes the app's base
 * URL, a login through the app's own request code, a wait that drains OkHttp and the main looper,
 * and opening screens by link. The server sits in a static field, so startServer and stopServer
 * must be paired in each test, and stopServer also drops the EventBus default instance. waitHttp
 * is what makes asynchronous results visible; login and open call it before they return.
 */
package com.jalrodex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.jalrodex.common.bean.LoginBean;
import com.jalrodex.common.eventBus.LoginEvent;
import com.jalrodex.common.network.HttpClient;
import com.jalrodex.common.network.NetworkCallback;
import com.jalrodex.common.network.NetworkRequest;
import com.jalrodex.common.network.UrlName;
import com.jalrodex.common.network.Urls;
import com.jalrodex.common.route.UriDispatcher;
import com.jalrodex.login.UserConfig;
import com.jalrodex.stub.server.StubServer;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Dispatcher;

import static org.robolectric.Shadows.shadowOf;

/** Shared test helper: the stand-in server, logging in, waiting for HTTP results, opening screens by link. */
public class TestSupport {
    /**
     * The running server between startServer and stopServer, null otherwise.
     */
    private static StubServer server;

    public static StubServer startServer() {
        server = StubServer.start();
        // Every request the app builds afterwards goes to this server.
        Urls.setBaseUrl(server.baseUrl());
        return server;
    }

    public static void stopServer() {
        // Works even if startServer never ran or failed.
        if (server != null) server.stop();
        server = null;
        // Each test has its own App and screens: the process-wide EventBus must not keep the old ones.
        try {
            // Clears the default-instance field by reflection, so the next EventBus.getDefault()
            // builds a new bus with no subscribers.
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void login() {
        login("13800138000", "123456");
    }

    /** Logs in as the app does after LoginActivity succeeds: sign saved, LoginEvent posted. */
    public static void login(String phone, String password) {
        // One-element array, so the anonymous callback can hand the result back.
        final LoginBean[] bean = new LoginBean[1];
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", password);
        new NetworkRequest().get(UrlName.LOGIN, params, false, new NetworkCallback<LoginBean>() {
            protected void onSuccess(LoginBean response) {
                bean[0] = response;
            }

            protected void onFail(int code, String error) {
                throw new AssertionError("login failed: " + code + " " + error);
            }
        });
        // The callback only runs once the request completes and the looper is idled, so bean[0] is
        // read after this wait.
        waitHttp();
        UserConfig.setUserInfo(bean[0].getUser().getUserId(), bean[0].getUser().getSign());
        EventBus.getDefault().post(new LoginEvent(bean[0]));
        // A second wait lets subscribers of the event finish any requests they start.
        waitHttp();
    }

    /** Waits until no HTTP call is in flight and the main looper is idle. */
    public static void waitHttp() {
        Dispatcher d = HttpClient.getInstance().getClient().dispatcher();
        // A 20-second cap; once it passes, the method returns without failing, even if calls are
        // still pending.
        long deadline = System.currentTimeMillis() + 20000;
        do {
            // Polls every 5 ms; idling the looper can start new calls from callbacks, so the outer
            // loop repeats until a round leaves the dispatcher empty.
            while (d.runningCallsCount() + d.queuedCallsCount() > 0 && System.currentTimeMillis() < deadline) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (d.runningCallsCount() + d.queuedCallsCount() > 0 && System.currentTimeMillis() < deadline);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(String uri) {
        Intent intent = UriDispatcher.getInstance().getUriIntent(RuntimeEnvironment.getApplication(), Uri.parse(uri));
        try {
            // The class comes from the intent's component; a T that doesn't match throws
            // ClassCastException at the caller.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(cls, intent).setup().get();
            waitHttp();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static String toast() {
        // Text of the most recent toast, null when none was shown.
        return ShadowToast.getTextOfLatestToast();
    }
}
