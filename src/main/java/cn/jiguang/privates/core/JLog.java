package cn.jiguang.privates.core;

import android.util.Log;

/**
 * Log output of the core part.
 */
public class JLog {

    /**
     * No filtering or prefix: each call goes straight to android.util.Log.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
