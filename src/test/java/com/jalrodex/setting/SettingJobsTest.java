/*
 * Tests the settings screen and the screens it starts, for logged-in user 10001 on the stub
 * server. setUp builds settings from its deep link as a controller, so tests can pause and stop it
 * while another screen is up and bring it back with returnToSettings. next taps a settings row,
 * takes the intent settings started and opens that screen from its data string. After each change
 * the tests check both the settings labels and the stub's user record.
 */
package com.jalrodex.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalrodex.TestSupport;
import com.jalrodex.common.network.HttpConnection;
import com.jalrodex.common.route.UriDispatcher;
import com.jalrodex.login.LoginActivity;
import com.jalrodex.login.RegisterAndResetTest;
import com.jalrodex.login.UserConfig;
import com.jalrodex.stub.server.Accounts;
import com.jalrodex.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {
    private StubServer server;
    /**
     * The stub's record for user 10001, read after each change to show the server stored it.
     */
    private Accounts.User me;
    /**
     * A controller rather than an activity, so tests can drive its lifecycle.
     */
    private ActivityController<SettingActivity> settings;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        TestSupport.login();
        me = server.accounts.userById("10001");
        // Resolves the deep link through the app's dispatcher, so settings starts as it would from
        // a link.
        Intent intent = UriDispatcher.getInstance().getUriIntent(RuntimeEnvironment.getApplication(), Uri.parse("jalrodex://setting"));
        settings = Robolectric.buildActivity(SettingActivity.class, intent).setup();
        // Waits for the requests that settings makes while starting, so its labels are filled
        // before any test reads them.
        TestSupport.waitHttp();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void settings() throws Exception {
        assertEquals("小明 13800138000 男", text(R.id.tv_setting_name) + " " + text(R.id.tv_setting_account) + " " + text(R.id.tv_setting_gender));
        ImageView avatar = (ImageView) settings.get().findViewById(R.id.iv_setting_photo);
        // Polls up to 500 rounds of a 10 ms sleep plus 20 ms of main looper time, about five
        // seconds of sleep at most. The sleep gives off-main-thread work time to finish, and the
        // idle runs what that work posts back.
        for (int i = 0; i < 500 && avatar.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(avatar.getContext().getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertNotNull(avatar.getDrawable());
    }

    @Test
    public void changeAvatar() throws Exception {
        settings.get().findViewById(R.id.ll_setting_photo).performClick();
        // Paused and stopped as it would be while the picker covers it.
        settings.pause().stop();
        // Reuses the login tests' helper to pick a photo for this activity; it returns the picked
        // file's path.
        String picked = RegisterAndResetTest.pickPhoto(settings.get());
        returnToSettings();
        assertTrue(me.avatar.endsWith(".jpg"));
        // Downloads the avatar URL now stored on the user and compares it byte for byte with the
        // picked file.
        try (InputStream served = new URL(me.avatar).openStream()) {
            assertArrayEquals(Files.readAllBytes(Paths.get(picked)), served.readAllBytes());
        }
    }

    @Test
    public void changeName() {
        ModifyNameActivity modify = next(R.id.ll_setting_name);
        ((EditText) modify.findViewById(R.id.et_modify_name)).setText("小刚");
        modify.findViewById(R.id.tv_right).performClick();
        TestSupport.waitHttp();
        assertTrue(modify.isFinishing());
        returnToSettings();
        assertEquals("小刚", text(R.id.tv_setting_name));
        assertEquals("小刚", me.nickName);
    }

    @Test
    public void changeName_blankInputAsksForText() {
        ModifyNameActivity modify = TestSupport.open("jalrodex://modifyName");
        ((EditText) modify.findViewById(R.id.et_modify_name)).setText("  ");
        modify.findViewById(R.id.tv_right).performClick();
        TestSupport.waitHttp();
        assertEquals("请先输入修改内容", TestSupport.toast());
        assertFalse(modify.isFinishing());
        assertEquals("小明", me.nickName);
    }

    @Test
    public void changeName_refusedShowsServerMsg() {
        ModifyNameActivity modify = TestSupport.open("jalrodex://modifyName");
        // Replaces the request sign with one the stub does not know, so the server refuses and the
        // screen shows its message.
        HttpConnection.getInstance().setSign("expired");
        ((EditText) modify.findViewById(R.id.et_modify_name)).setText("小刚");
        modify.findViewById(R.id.tv_right).performClick();
        TestSupport.waitHttp();
        assertEquals("请先登录", TestSupport.toast());
        assertFalse(modify.isFinishing());
        assertEquals("小明", me.nickName);
    }

    @Test
    public void changeGender() {
        ModifyGenderActivity modify = next(R.id.ll_setting_gender);
        assertTrue(((RadioButton) modify.findViewById(R.id.rb_setting_male)).isChecked());
        modify.findViewById(R.id.rb_setting_femal).performClick();
        modify.findViewById(R.id.tv_setting_submit_gender).performClick();
        TestSupport.waitHttp();
        assertTrue(modify.isFinishing());
        returnToSettings();
        assertEquals("女", text(R.id.tv_setting_gender));
        // The stub stores the choice that settings shows as 女 as the string "2".
        assertEquals("2", me.gender);
    }

    @Test
    public void logOut() {
        // Captured first because logout clears the stored sign.
        String sign = UserConfig.getSign();
        Activity index = next(R.id.btn_setting_logout);
        assertTrue(settings.get().isFinishing());
        // The server no longer maps the old sign to a user, and the local sign is now empty.
        assertNull(server.accounts.userIdBySign(sign));
        assertEquals("", UserConfig.getSign());
        // The screen opened after logout finishes at once and starts the login screen.
        assertTrue(index.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
    }

    private String text(int id) {
        return ((TextView) settings.get().findViewById(id)).getText().toString();
    }

    private <T extends Activity> T next(int id) {
        settings.get().findViewById(id).performClick();
        TestSupport.waitHttp();
        // Mirrors the screen going to the background under the new one, which returnToSettings
        // later undoes.
        settings.pause().stop();
        Intent intent = shadowOf(settings.get()).getNextStartedActivity();
        // Opens the next screen from the intent's data string, so the started intent must carry a
        // deep link.
        return TestSupport.open(intent.getDataString());
    }

    private void returnToSettings() {
        // Brings settings back to the foreground, and waitHttp lets any refresh arrive before the
        // labels are read.
        settings.restart().start().resume();
        TestSupport.waitHttp();
    }
}
