package com.jalrodex.common.application;

import android.app.Application;

import com.jalrodex.common.init.CommonInit;

/**
 * Base of the app's Application: makes itself reachable and initialises CommonInit.
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        CommonInit.init(this);
    }
}
