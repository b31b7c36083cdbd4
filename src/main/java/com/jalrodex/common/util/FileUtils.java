package com.jalrodex.common.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

public class FileUtils {
    /**
     * The drawable a theme attribute of the context's theme points at, or null.
     */
    public static Drawable getAttrDrawable(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        Drawable d = a.getDrawable(0);
        a.recycle();
        return d;
    }
}
