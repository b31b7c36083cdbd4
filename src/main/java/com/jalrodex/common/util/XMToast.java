/*
 * Makes toasts from the saved application context, so callers need no Context; CommonInit must
 * have run first.
 */
package com.jalrodex.common.util;

import android.widget.Toast;

import com.jalrodex.common.init.CommonInit;

/**
 * Toast on the application context.
 */
public class XMToast {
    public static Toast makeText(CharSequence text, int duration) {
        return Toast.makeText(CommonInit.getAppContext(), text, duration);
    }
}
