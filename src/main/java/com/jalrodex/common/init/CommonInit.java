package com.jalrodex.common.init;

import android.content.Context;

/**
 * Keeps the application context for code that has no Context of its own.
 */
public class CommonInit {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getAppContext() {
        return appContext;
    }
}
