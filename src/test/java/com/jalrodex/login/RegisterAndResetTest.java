/*
 * Walks the sign-up and password-reset flows screen by screen against StubServer, reading SMS
 * codes from server.accounts.smsOutbox and checking the stored account records afterwards. The
 * helpers type into fields, tap a view, wait for HTTP, and then build the activity whose start
 * intent the tapped screen recorded. This hands each step a live activity for the next. Error
 * cases open a single screen directly with the extras it needs. They then check the toast and that
 * the account data did not change.
 */
package com.jalrodex.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.jalrodex.TestSupport;
import com.jalrodex.app.MainActivity;
import com.jalrodex.common.activity.PhotoPickerActivity;
import com.jalrodex.stub.server.Accounts;
import com.jalrodex.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterAndResetTest {
    /**
     * PHONE has no account. SEED belongs to the seeded user 10001, whose nickname 小明 and password
     * 123456 the assertions below rely on.
     */
    private static final String PHONE = "13900000001", SEED = "13800138000";
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void register() throws Exception {
        LoginActivity login = loginScreen();
        RegisterCheckSmsCodeActivity sms = next(login, R.id.tv_register);
        TextView send = (TextView) sms.findViewById(R.id.tv_send);
        sendCode(sms, PHONE);
        // One second of virtual time in, the send button shows the 60-second countdown and stays
        // disabled.
        shadowOf(sms.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("剩余60s", send.getText().toString());
        assertFalse(send.isEnabled());
        // Sixty-two more seconds run past the countdown's end, restoring the label and re-enabling
        // the button.
        shadowOf(sms.getMainLooper()).idleFor(Duration.ofSeconds(62));
        assertEquals("发送验证码", send.getText().toString());
        assertTrue(send.isEnabled());
        // The code is the one the server recorded for this phone.
        type(sms, R.id.et_sms_code, server.accounts.smsOutbox.get(PHONE));
        type(sms, R.id.et_password, "abc123");
        RegisterUserNameActivity profile = next(sms, R.id.tv_next);

        // Tapping the avatar asks for permissions. The test grants whatever was asked and reports
        // it back with request code 1 and all-zero results, which means PERMISSION_GRANTED.
        profile.findViewById(R.id.riv_avatar).performClick();
        String[] asked = shadowOf(profile).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        profile.onRequestPermissionsResult(1, asked, new int[asked.length]);
        pickPhoto(profile);
        type(profile, R.id.et_nickname, "小刚");
        profile.findViewById(R.id.rb_female).performClick();
        // Completing the profile leads straight to MainActivity.
        MainActivity main = next(profile, R.id.tv_complete);

        assertEquals(1, ((ViewPager) main.findViewById(R.id.vp_main)).getCurrentItem());
        // Every earlier screen of the flow must have finished.
        assertTrue(login.isFinishing() && sms.isFinishing() && profile.isFinishing());
        Accounts.User user = server.accounts.userByPhone(PHONE);
        // Picking the female button stores gender 2.
        assertEquals("小刚 2 abc123", user.nickName + " " + user.gender + " " + user.password);
        assertTrue(user.avatar.endsWith(".jpg"));
        // The sign the app saved must map to the new user on the server, which shows the app is
        // logged in as that user.
        assertEquals(user.userId, server.accounts.userIdBySign(UserConfig.getSign()));
    }

    @Test
    public void register_wrongCodeShowsServerMsg() {
        RegisterCheckSmsCodeActivity sms = Robolectric.setupActivity(RegisterCheckSmsCodeActivity.class);
        sendCode(sms, PHONE);
        // A wrong code is answered with the server's message as a toast, and no next screen
        // starts.
        type(sms, R.id.et_sms_code, "0");
        type(sms, R.id.et_password, "abc123");
        sms.findViewById(R.id.tv_next).performClick();
        TestSupport.waitHttp();
        assertEquals("验证码错误", TestSupport.toast());
        assertNull(shadowOf(sms).getNextStartedActivity());
    }

    @Test
    public void register_refusedSendStopsCountdown() {
        RegisterCheckSmsCodeActivity sms = Robolectric.setupActivity(RegisterCheckSmsCodeActivity.class);
        // The send is refused for this phone, so the countdown must never start.
        sendCode(sms, "123");
        assertEquals("请输入正确的手机号", TestSupport.toast());
        TextView send = (TextView) sms.findViewById(R.id.tv_send);
        assertEquals("发送验证码", send.getText().toString());
        assertTrue(send.isEnabled());
    }

    @Test
    public void register_alreadyRegisteredPhoneRefused() {
        RegisterCheckSmsCodeActivity sms = Robolectric.setupActivity(RegisterCheckSmsCodeActivity.class);
        // SEED's code passes the check, but completing registration is refused, and the seeded
        // account keeps its nickname and password.
        sendCode(sms, SEED);
        type(sms, R.id.et_sms_code, server.accounts.smsOutbox.get(SEED));
        type(sms, R.id.et_password, "abc123");
        RegisterUserNameActivity profile = next(sms, R.id.tv_next);
        type(profile, R.id.et_nickname, "小刚");
        profile.findViewById(R.id.tv_complete).performClick();
        TestSupport.waitHttp();
        assertEquals("该手机号已注册", TestSupport.toast());
        assertFalse(profile.isFinishing());
        assertEquals("小明 123456", server.accounts.userByPhone(SEED).nickName + " " + server.accounts.userByPhone(SEED).password);
    }

    @Test
    public void register_emptyNicknameAsksForIt() {
        // The extras carry the phone and password the code-check step would have passed on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterUserNameActivity.class)
                .putExtra(RegisterUserNameActivity.PHONE, PHONE).putExtra(RegisterUserNameActivity.PASSWORD, "abc123");
        RegisterUserNameActivity profile = Robolectric.buildActivity(RegisterUserNameActivity.class, intent).setup().get();
        // A whitespace-only nickname counts as empty, so no user is created.
        type(profile, R.id.et_nickname, "  ");
        profile.findViewById(R.id.tv_complete).performClick();
        TestSupport.waitHttp();
        assertEquals("请输入你的昵称", TestSupport.toast());
        assertNull(server.accounts.userByPhone(PHONE));
    }

    @Test
    public void forgotPassword() {
        LoginActivity login = loginScreen();
        ForgetPasswordStep1Activity step1 = next(login, R.id.tv_forget_password);
        sendCode(step1, SEED);
        type(step1, R.id.et_sms_code, server.accounts.smsOutbox.get(SEED));
        ForgetPasswordStep2Activity step2 = next(step1, R.id.tv_next);
        // Step 1 finishes once step 2 opens.
        assertTrue(step1.isFinishing());
        type(step2, R.id.et_password, "654321");
        LoginActivity again = next(step2, R.id.btn_confirm);
        assertEquals("更改密码成功", TestSupport.toast());
        assertTrue(step2.isFinishing());

        // The old password is now refused. The new one logs in, finishes the login screen and
        // saves the seeded user's id.
        logIn(again, "123456");
        assertEquals("手机号或密码错误", TestSupport.toast());
        logIn(again, "654321");
        assertTrue(again.isFinishing());
        assertEquals("10001", UserConfig.getUserId());
        // No HttpConnection log line may contain the new password.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HttpConnection")) {
            assertFalse(item.msg, item.msg.contains("654321"));
        }
    }

    @Test
    public void forgotPassword_uncheckedPhoneRefused() {
        // Opening step 2 without passing step 1 is refused by the server, and the stored password
        // stays unchanged.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForgetPasswordStep2Activity.class)
                .putExtra(ForgetPasswordStep2Activity.EXTRA_PHONE, SEED);
        ForgetPasswordStep2Activity step2 = Robolectric.buildActivity(ForgetPasswordStep2Activity.class, intent).setup().get();
        type(step2, R.id.et_password, "654321");
        step2.findViewById(R.id.btn_confirm).performClick();
        TestSupport.waitHttp();
        assertEquals("请先验证手机号", TestSupport.toast());
        assertFalse(step2.isFinishing());
        assertEquals("123456", server.accounts.userByPhone(SEED).password);
    }

    /** The login screen the app's start leads to with no one logged in. */
    private static LoginActivity loginScreen() {
        return started(TestSupport.open("jalrodex://index"));
    }

    private static void logIn(LoginActivity login, String password) {
        type(login, R.id.et_phone, SEED);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.tv_login).performClick();
        TestSupport.waitHttp();
    }

    private static void sendCode(Activity screen, String phone) {
        type(screen, R.id.et_phone, phone);
        screen.findViewById(R.id.tv_send).performClick();
        TestSupport.waitHttp();
    }

    /**
     * setText fills the field directly, without key events.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Taps the view, waits for its request, and opens the screen it started. */
    static <T extends Activity> T next(Activity from, int id) {
        from.findViewById(id).performClick();
        TestSupport.waitHttp();
        return started(from);
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T started(Activity from) {
        // The intent is the one the screen recorded last. The activity it names is set up through
        // resume, and its startup requests are awaited before it is returned.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            T activity = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
            TestSupport.waitHttp();
            return activity;
        } catch (ClassNotFoundException e) {
            // A class name that cannot be loaded fails the test instead of surfacing as a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    /** Answers the photo picker the caller started with a picture from the app's picture folder; returns its path. */
    public static String pickPhoto(Activity caller) throws Exception {
        // A 40x30 PNG in the caller's pictures folder gives the picker exactly one photo to show.
        File photo = new File(caller.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "photo.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        // peek leaves the request queued, so started can still take it below. The request intent
        // is kept so the result can be routed back to the caller.
        Intent request = shadowOf(caller).peekNextStartedActivityForResult().intent;
        PhotoPickerActivity picker = started(caller);
        GridView grid = (GridView) picker.findViewById(R.id.gv_photos);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent result = shadowOf(picker).getResultIntent();
        // The picker's result is handed to the caller as an activity result, and the upload it
        // triggers is awaited.
        shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), result);
        TestSupport.waitHttp();
        return result.getStringArrayListExtra("extra_result").get(0);
    }
}
