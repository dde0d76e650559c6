package cn.jiguang.privates.push.api;

public class JPushPrivatesApi {

    /** How many notifications are kept when the app has not set a number. */
    public static final int DEFAULT_NOTIFICATION_NUM = 5;
}
