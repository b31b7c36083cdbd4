package com.jalrodex.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceInfoUtil {
    private static String deviceId;

    /**
     * A random id made on first use and kept in the app's storage, so it stays the same for this
     * installation. Never null.
     */
    public static synchronized String getDeviceId(Context context) {
        if (deviceId == null) {
            SharedPreferences p = context == null ? null : context.getSharedPreferences("jalrodex_device", Context.MODE_PRIVATE);
            deviceId = p == null ? null : p.getString("did", null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString().replace("-", "");
                if (p != null) {
                    p.edit().putString("did", deviceId).apply();
                }
            }
        }
        return deviceId;
    }

    public static String getAppVersionName(Context context) {
        try {
            String v = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return v == null ? "" : v;
        } catch (Exception e) {
            return "";
        }
    }
}
