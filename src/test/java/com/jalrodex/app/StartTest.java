/*
 * Checks start and login under Robolectric. Without a login, the main screen finishes straight
 * into the login screen. The seed account saves user 10001 and lands on the mine page, while a
 * wrong password keeps the login screen and saves no sign. Index and mine links switch pages of a
 * running main screen. Every test gets its own StubServer from setUp and tearDown. logIn fills the
 * login form and waits for the request; link resolves a URI through the same UriDispatcher the app
 * uses.
 */
package com.jalrodex.app;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.jalrodex.TestSupport;
import com.jalrodex.common.route.UriDispatcher;
import com.jalrodex.login.LoginActivity;
import com.jalrodex.login.UserConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void startWithNoSignShowsLoginScreen() {
        // Only create() runs, because the redirect to login already happens there and the activity
        // is finishing.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertTrue(login.findViewById(R.id.et_phone).isShown());
    }

    @Test
    public void loginWithSeedAccountShowsMinePage() {
        LoginActivity login = logIn("13800138000", "123456");
        assertTrue(login.isFinishing());
        assertEquals("10001", UserConfig.getUserId());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals("jalrodex://mine", next.getDataString());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestSupport.waitHttp();
        // Page 1 is the mine page, and the first permission the main screen requests is storage.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vp_main)).getCurrentItem());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        ListView entries = (ListView) main.findViewById(R.id.lv_mine);
        // The first mine entry opens the setting link.
        entries.performItemClick(entries.getChildAt(0), 0, 0);
        assertEquals("jalrodex://setting", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void wrongPasswordToastsServerMsg() {
        LoginActivity login = logIn("13800138000", "000000");
        assertEquals("手机号或密码错误", TestSupport.toast());
        assertFalse(login.isFinishing());
        // A failed login leaves the sign unset, so it reads null.
        assertNull(UserConfig.getSign());
    }

    @Test
    public void indexAndMineLinksSwitchPagesOfTheRunningMainScreen() {
        TestSupport.login();
        // The controller keeps one activity, and newIntent delivers each link to it, so the pager
        // switches pages without a new screen.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, link("jalrodex://index")).setup();
        ViewPager pages = (ViewPager) main.get().findViewById(R.id.vp_main);
        assertEquals(0, pages.getCurrentItem());
        main.newIntent(link("jalrodex://mine"));
        assertEquals(1, pages.getCurrentItem());
        main.newIntent(link("jalrodex://index"));
        assertEquals(0, pages.getCurrentItem());
    }

    private static LoginActivity logIn(String phone, String password) {
        // open() already waits for the screen's own requests; after the tap, a second wait covers
        // the login request.
        LoginActivity login = TestSupport.open("jalrodex://login");
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
        TestSupport.waitHttp();
        return login;
    }

    private static Intent link(String uri) {
        return UriDispatcher.getInstance().getUriIntent(RuntimeEnvironment.getApplication(), Uri.parse(uri));
    }
}
