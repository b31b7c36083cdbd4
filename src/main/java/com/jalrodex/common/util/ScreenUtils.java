/*
 * Converts dp to whole pixels by system density: 10dp at 2.75 gives 28.
 */
package com.jalrodex.common.util;

import android.content.res.Resources;

public class ScreenUtils {
    public static int dp2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
