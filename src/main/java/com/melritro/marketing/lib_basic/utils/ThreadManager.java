/*
 * Posts Runnables to the main thread through one shared Handler on the main Looper.
 */
package com.melritro.marketing.lib_basic.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadManager {
    private static final Handler mMainHandler = new Handler(Looper.getMainLooper());

    // 在主线程执行
    public static void mainThreadExecutor(Runnable runnable) {
        mMainHandler.post(runnable);
    }
}
