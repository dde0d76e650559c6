package cn.jiguang.privates.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The config of the periodic businesses, kept in SharedPreferences under keys named after each
 * business: whether its action is enabled, its interval, its last run time and the server's
 * "now" timestamp; beside them the config versions of the config report.
 */
public class ConfigStore {

    /**
     * Private to the app; each call gets the same preferences instance for this name.
     */
    private static final String FILE = "cn.jiguang.privates.core.config";

    // Interval of a business the server has not configured: one hour.
    private static final long DEFAULT_INTERVAL = 3600000L;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static boolean isActionEnabled(Context context, String name) {
        // Keys are the business name plus a suffix, e.g. "JConfig" gives "JConfig_enable". A
        // business never set counts as enabled.
        return prefs(context).getBoolean(name + "_enable", true);
    }

    public static void setActionEnabled(Context context, String name, boolean enabled) {
        // apply() updates the in-memory value at once and writes the file later, so a crash before
        // the write can lose it.
        prefs(context).edit().putBoolean(name + "_enable", enabled).apply();
    }

    public static long getBusinessInterval(Context context, String name) {
        // In milliseconds, the same unit as the last run time ConfigUpdater stores.
        return prefs(context).getLong(name + "_interval", DEFAULT_INTERVAL);
    }

    public static void setBusinessInterval(Context context, String name, long interval) {
        prefs(context).edit().putLong(name + "_interval", interval).apply();
    }

    public static long getLastBusinessTime(Context context, String name) {
        // 0 means the business has no recorded run yet.
        return prefs(context).getLong(name + "_last_time", 0L);
    }

    public static void setLastBusinessTime(Context context, String name, long time) {
        prefs(context).edit().putLong(name + "_last_time", time).apply();
    }

    public static long getNowTimestamp(Context context, String name) {
        return prefs(context).getLong(name + "_now_timestamp", 0L);
    }

    public static void setNowTimestamp(Context context, String name, long timestamp) {
        prefs(context).edit().putLong(name + "_now_timestamp", timestamp).apply();
    }

    public static int getConfigVersion(Context context) {
        // 0 when no version has been stored.
        return prefs(context).getInt("config_ver", 0);
    }

    public static int getReportedConfigVersion(Context context) {
        return prefs(context).getInt("reported_config_ver", 0);
    }

    public static void setReportedConfigVersion(Context context, int version) {
        prefs(context).edit().putInt("reported_config_ver", version).apply();
    }

    public static void setRetryConfigVersion(Context context, int version) {
        prefs(context).edit().putInt("retry_config_ver", version).apply();
    }
}
