/*
 * Sets up the process once, after the base class has run: it loads the saved user and sets both
 * notification icons to the launcher icon. It then starts IM with a forced-offline handler that
 * sends the user to the login route. Last, it registers on the default EventBus so that login and
 * logout events open and close the IM session.
 */
package com.jalrodex.app;

import com.jalrodex.common.application.BaseApplication;
import com.jalrodex.common.eventBus.LoginEvent;
import com.jalrodex.common.eventBus.LogoutEvent;
import com.jalrodex.common.route.UriDispatcher;
import com.jalrodex.im.Constants;
import com.jalrodex.im.IMManager;
import com.jalrodex.login.UserConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The app's start: CommonInit (in BaseApplication), the saved user, and the session events.
 */
public class App extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        UserConfig.init();
        Constants.ic_notification_small_image = R.drawable.ic_launcher;
        Constants.ic_notification_big_image = R.drawable.ic_launcher;
        IMManager.init(this, MainActivity.class, new IMManager.OnIMForceOfflineListener() {
            @Override
            public void onOffline() {
                UriDispatcher.getInstance().dispatch(App.this, "jalrodex://login");
            }
        });
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onLogin(LoginEvent event) {
        // Passes the IM credentials carried in the login answer straight to IMManager.
        IMManager.login(event.loginBean.getIm());
    }

    @Subscribe
    public void onLogout(LogoutEvent event) {
        // Ends the IM session whenever any LogoutEvent is posted, whatever it carries.
        IMManager.logout();
    }
}
