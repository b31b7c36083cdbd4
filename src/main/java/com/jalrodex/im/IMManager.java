/*
 * Keeps one static IM session with the Tencent IM SDK. init stores the application, the main
 * activity class and the forced-offline listener, then autoLogin queues autoLoginRunnable on a
 * main-thread handler. login stores the credentials, persists them as JSON in Preferences and
 * queues the same runnable. logout clears the credentials in memory and in storage and cancels
 * queued attempts. The runnable restores stored credentials when none are in memory, checks they
 * are complete, initializes the SDK and logs in, retrying after errors. The isLogin and isLogout
 * flags are shared by all these paths, so a success that arrives after logout ends the new
 * session.
 */
package com.jalrodex.im;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.TIMCallBack;
import com.tencent.TIMFriendAllowType;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMManager;
import com.tencent.TIMUser;
import com.tencent.TIMUserStatusListener;
import com.tencent.qalsdk.QALSDKManager;
import com.jalrodex.common.bean.TencentImBean;
import com.jalrodex.common.eventBus.ImLoginEvent;
import com.jalrodex.common.util.Logger;
import com.jalrodex.common.util.Preferences;
import com.jalrodex.im.bean.IMDataCenter;
import com.jalrodex.im.utils.Foreground;
import com.jalrodex.im.utils.PushUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 说明：三方IM模块的控制器
 *
 * @extends Object
 **/
public class IMManager {

    private static String title = "聊天";

    public static void setTitle(String title) {
        IMManager.title = title;
    }

    public static String getTitle() {
        return title;
    }

    public static boolean isDisableGroup() {
        return disableGroup;
    }

    public static void setDisableGroup(boolean disableGroup) {
        IMManager.disableGroup = disableGroup;
    }

    /**
     * Only stored and returned here; this class never reads it otherwise.
     */
    private static boolean disableGroup = false;
    private static Application app;
    /**
     * Set true only in the login success callback; cleared at the start of every attempt and by
     * logout.
     */
    private static boolean isLogin;
    /**
     * Set by logout and cleared by login or a successful attempt; while set, the runnable exits at
     * once.
     */
    private static boolean isLogout;

    private static Class<?> mainActivityCls;

    /**
     * Bound to the main looper, so every attempt and retry runs on the main thread; all posts go
     * through it, so removeCallbacks can cancel queued and delayed attempts alike.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Credentials in memory; null after logout until login runs or the runnable reads them back
     * from Preferences.
     */
    private static TencentImBean tencentIm;
    private static OnIMForceOfflineListener offlineListener;

    /**
     * Call this first: the runnable it queues uses app in initTIMSDK, and l is invoked when the
     * SDK forces this user offline.
     */
    public static void init(Application app, Class<?> mainActivityCls, OnIMForceOfflineListener l) {
        IMManager.app = app;
        IMManager.mainActivityCls = mainActivityCls;
        offlineListener = l;
        autoLogin();
    }

    /**
     * Runs on every login attempt, including each retry, before the SDK login call.
     */
    private static void initTIMSDK() {
        TIMManager.getInstance().init(app, tencentIm.getSdkAppId(), tencentIm.getAccountType());
        QALSDKManager.getInstance().setEnv(0);
        QALSDKManager.getInstance().init(app.getApplicationContext(), tencentIm.getSdkAppId());
        Foreground.init(app);
    }

    /**
     * Clears isLogout so the runnable may proceed, and saves before queuing so the credentials
     * survive a restart.
     */
    public static void login(TencentImBean tencentIm) {
        isLogout = false;
        IMManager.tencentIm = tencentIm;
        saveLoginInfo();
        autoLogin();
    }

    @SuppressWarnings("deprecation")
    public static void logout() {
        isLogin = false;
        isLogout = true;
        if (tencentIm != null) {
            tencentIm = null;
        }
        if (handler != null) {
            handler.removeCallbacks(autoLoginRunnable);
        }
        TIMManager.getInstance().logout();
        Preferences.putString("key_immanger_info", "");
    }

    /**
     * Ends any SDK session, then removes pending attempts (including a 5-second retry) before
     * posting, so one fresh attempt replaces them.
     */
    public static void autoLogin() {
        TIMManager.getInstance().logout();
        handler.removeCallbacks(autoLoginRunnable);
        handler.post(autoLoginRunnable);
    }


    /**
     * Requires credentials in memory, as after login or a run of the runnable that restored them.
     */
    public static String getId() {
        return tencentIm.getIdentifier();
    }

    /**
     * True only if credentials are loaded, the SDK reports a non-empty login user equal to their
     * identifier, and the success callback has run since the last attempt began.
     */
    public static boolean isLogin() {
        String identifier = TIMManager.getInstance().getLoginUser();
        return tencentIm != null
                && !TextUtils.isEmpty(identifier)
                && TextUtils.equals(TIMManager.getInstance().getLoginUser(), tencentIm.getIdentifier())
                && isLogin;
    }


    @SuppressWarnings("deprecation")
    private static void readLoginInfo() {
        // Reads the JSON written by saveLoginInfo; an empty or absent value leaves tencentIm
        // unchanged.
        String str = Preferences.getString("key_immanger_info");
        if (!TextUtils.isEmpty(str)) {
            Gson gson = new Gson();
            tencentIm = gson.fromJson(str, TencentImBean.class);
        }
    }

    private static void saveLoginInfo() {
        if (tencentIm != null) {
            Gson gson = new Gson();
            String json = gson.toJson(tencentIm);
            Preferences.putString("key_immanger_info", json);
        }
    }

    /**
     * All five fields must be present; an sdkAppId of 0 counts as missing.
     */
    private static boolean isLoginInfoFull() {
        return tencentIm != null
                && !TextUtils.isEmpty(tencentIm.getIdentifier())
                && !TextUtils.isEmpty(tencentIm.getAccountType())
                && tencentIm.getSdkAppId() != 0
                && !TextUtils.isEmpty(tencentIm.getAppIdAt3rd())
                && !TextUtils.isEmpty(tencentIm.getUserSig());
    }

    public static Class<?> getMainActivityCls() {
        return mainActivityCls;
    }

    private static Runnable autoLoginRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared first so isLogin() reports false while this attempt is running.
            isLogin = false;
            if (isLogout) {
                return;
            }
            // Storage is read only when nothing is in memory, so credentials just passed to login
            // are not replaced.
            if (tencentIm == null) {
                readLoginInfo();
            }
            if (!isLoginInfoFull()) {
                return;
            }
            initTIMSDK();
            if (TextUtils.isEmpty(tencentIm.getIdentifier()) || TextUtils.isEmpty(tencentIm.getUserSig())) {
                return;
            }
            TIMUser user = new TIMUser();
            user.setIdentifier(tencentIm.getIdentifier());
            user.setAccountType(tencentIm.getAccountType());
            user.setAppIdAt3rd(tencentIm.getAppIdAt3rd());
            TIMManager.getInstance().login(tencentIm.getSdkAppId(), user, tencentIm.getUserSig(), new TIMCallBack() {

                // A retry reruns the whole runnable, so it checks isLogout again and stops if
                // logout has run in the meantime.
                public void onError(int code, String des) {
                    Logger.e(code + des);
                    // 登录失败，5秒后重试
                    handler.postDelayed(autoLoginRunnable, 5 * 1000);
                }

                @Override
                public void onSuccess() {
                    // A logout() while this attempt ran wins: the session it opened is ended.
                    if (isLogout) {
                        TIMManager.getInstance().logout();
                        return;
                    }
                    PushUtil.init(app);
                    isLogin = true;
                    isLogout = false;
                    TIMManager.getInstance().setUserStatusListener(new TIMUserStatusListener() {
                        @Override
                        public void onForceOffline() {
                            logout();
                            offlineListener.onOffline();
                        }

                        public void onUserSigExpired() {
                        }
                    });
                    // Cleared before reloading so contact and group lists from an earlier account
                    // do not remain.
                    IMDataCenter.getInstance().ClearData();
                    IMDataCenter.getInstance().updateContactList();
                    IMDataCenter.getInstance().updateGroupList();
                    // New friend requests will need confirmation; the result of this call is
                    // ignored.
                    TIMFriendshipManager.getInstance().setAllowType(TIMFriendAllowType.TIM_FRIEND_NEED_CONFIRM, new TIMCallBack() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(int code, String info) {
                        }
                    });
                    // 登录成功，通知在线聊天可用
                    EventBus.getDefault().post(new ImLoginEvent());

                }
            });
        }
    };

    public interface OnIMForceOfflineListener {
        void onOffline();
    }

}
