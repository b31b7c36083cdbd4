/*
 * Holds module-wide settings: notification image ids and the account label shown in prompts.
 */
package com.jalrodex.im;

/**
 * 说明：IM模块的常量控制类
 *
 * @extends Object
 **/
public class Constants {


    //默认的通知栏样式
    public static int ic_notification_small_image;
    public static int ic_notification_big_image;
    public static String ACCOUNT_NAME = "帐号";
}
