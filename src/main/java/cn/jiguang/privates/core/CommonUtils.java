package cn.jiguang.privates.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Shared helpers of the core part: background work, install time and the app key.
 */
public class CommonUtils {

    /**
     * Runs the work on a new thread named after it, off the caller's thread.
     */
    public static void execute(String name, Runnable runnable) {
        // Each call starts its own thread; nothing pools or limits them, and the caller does not
        // wait for the work.
        new Thread(runnable, name).start();
    }

    /**
     * The time the app was first installed, in milliseconds, or 0 when it cannot be read.
     */
    public static long getInstallTime(Context context) {
        try {
            // firstInstallTime stays the same when the app is updated.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Throwable t) {
            JLog.d("CommonUtils", "getInstallTime error:" + t.getMessage());
            return 0L;
        }
    }

    /**
     * The app key, the manifest meta-data JPUSH_APPKEY, or "" when it is missing.
     */
    public static String getAppKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // get() rather than getString(): Android reads a numeric-looking meta-data value
                // as a number, which toString turns back into text.
                Object key = info.metaData.get("JPUSH_APPKEY");
                if (key != null) {
                    // trim drops any spaces around the key in the manifest.
                    return key.toString().trim();
                }
            }
        } catch (Throwable t) {
            JLog.d("CommonUtils", "getAppKey error:" + t.getMessage());
        }
        return "";
    }
}
