package cn.jiguang.privates.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Remembers the keys of the latest messages, so that a message delivered twice is handled once.
 */
public class MessageDeduplicator {

    private static final int MAX_KEYS = 50;

    /**
     * True when the key was seen before; otherwise it is remembered and false is returned.
     */
    public static synchronized boolean isDuplicate(Context context, String key) {
        // Keys are stored as one string, joined by newlines.
        SharedPreferences prefs = context.getSharedPreferences("cn.jiguang.privates.push.messages", Context.MODE_PRIVATE);
        String stored = prefs.getString("keys", "");
        List<String> keys = new ArrayList<>();
        // The empty check keeps split from storing a blank key.
        if (!TextUtils.isEmpty(stored)) {
            keys.addAll(Arrays.asList(stored.split("\n")));
        }
        if (keys.contains(key)) {
            return true;
        }
        keys.add(key);
        // At most 50 keys are kept, oldest dropped first: the 51st new key pushes out the first.
        while (keys.size() > MAX_KEYS) {
            keys.remove(0);
        }
        prefs.edit().putString("keys", TextUtils.join("\n", keys)).apply();
        return false;
    }
}
