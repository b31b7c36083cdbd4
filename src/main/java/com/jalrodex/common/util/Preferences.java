/*
 * Reads and writes strings in one private preferences file, using the context saved by CommonInit,
 * which must have been initialised first.
 */
package com.jalrodex.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalrodex.common.init.CommonInit;

/**
 * The app's SharedPreferences; getString gives null for a key never written.
 */
public class Preferences {
    private static SharedPreferences prefs() {
        return CommonInit.getAppContext().getSharedPreferences("jalrodex", Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return prefs().getString(key, null);
    }

    public static void putString(String key, String value) {
        // apply writes to disk in the background, while the new value is readable at once.
        prefs().edit().putString(key, value).apply();
    }
}
