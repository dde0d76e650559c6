/*
 * Sends info messages to Logcat under one fixed tag.
 */
package com.ralnera.photos.uniapp.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "YYY";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
