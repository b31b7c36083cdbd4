package com.jalrodex.app;

import com.jalrodex.common.application.BaseApplication;
import com.jalrodex.common.eventBus.LoginEvent;
import com.jalrodex.common.eventBus.LogoutEvent;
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
        // IM issue: IMManager.init(this, MainActivity.class, listener) here; on force-offline dispatch jalrodex://login.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onLogin(LoginEvent event) {
        // IM issue: IMManager.login(event.loginBean.getIm()).
    }

    @Subscribe
    public void onLogout(LogoutEvent event) {
        // IM issue: IMManager.logout().
    }
}
