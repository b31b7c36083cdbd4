/*
 * Static helpers for chat timestamps given in seconds: formatting them for display and checking
 * whether two of them are far enough apart.
 */
package com.jalrodex.im.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateHelper {

    public static final long DIS_INTERVAL = 300;

    /**
     * 时间戳转化为标准时间格式
     *
     * @param seconds 需要转化的时间戳,秒为单位
     */
    public static String getStringFormat(long seconds) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd HH:mm");
        // The input is in seconds; e.g. 90 becomes 90000 ms.
        Date dt = new java.sql.Date(seconds * 1000);
        return sdf.format(dt);
    }

    /**
     * 两个时间是否相差超过5分钟
     */
    public static boolean LongInterval(long time, long previousTime) {
        // Both arguments are in seconds: 1000 and 650 differ by 350, which is above 300, so the
        // result is true; a gap of exactly 300 gives false.
        long diffLong = time - previousTime;
        return diffLong > DIS_INTERVAL;
    }

}
