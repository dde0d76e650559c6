package cn.jiguang.privates.push.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences shared with the SDK's other process.
 */
public class Sp {

    /**
     * The named preferences, reloaded from their file when another process changed it.
     */
    @SuppressWarnings("deprecation")
    public static SharedPreferences reload(Context context, String name) {
        // Call this each time rather than keeping the result, so changes made by the other process
        // are picked up.
        return context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }
}
