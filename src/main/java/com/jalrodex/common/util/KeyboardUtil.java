/*
 * Static helpers for the soft keyboard through the view's InputMethodManager. They also keep the
 * last keyboard height, stored as text under one preference key.
 */
package com.jalrodex.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard show/hide, and the last measured keyboard height (0 while unknown).
 */
public class KeyboardUtil {
    private static final String KEY_PANEL_HEIGHT = "key_keyboard_panel_height";

    public static void show(View view) {
        // The view must hold focus for showSoftInput to take effect.
        view.requestFocus();
        imm(view).showSoftInput(view, 0);
    }

    public static void hide(View view) {
        // Uses the view's window token, so the view must be attached to a window.
        imm(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static int getPanelHeight() {
        String h = Preferences.getString(KEY_PANEL_HEIGHT);
        // A never-written key reads as null and gives 0.
        return TextUtils.isEmpty(h) ? 0 : Integer.parseInt(h);
    }

    public static void putPanelHeight(int height) {
        Preferences.putString(KEY_PANEL_HEIGHT, String.valueOf(height));
    }

    private static InputMethodManager imm(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
