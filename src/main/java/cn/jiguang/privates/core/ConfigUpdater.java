package cn.jiguang.privates.core;

import android.content.Context;

/**
 * Told when the server's config has been applied.
 */
public class ConfigUpdater {

    /**
     * Records now as the last run of the given business, or of the config report when it is
     * null, so that its interval counts from this update.
     */
    public static void onConfigUpdated(Context context, String business) {
        // null and "JConfig" write to the same keys.
        String name = business == null ? "JConfig" : business;
        // Wall-clock milliseconds, so the value follows changes to the device clock.
        ConfigStore.setLastBusinessTime(context, name, System.currentTimeMillis());
        JLog.d("JConfig", "config updated:" + name);
    }
}
