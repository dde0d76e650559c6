package cn.jiguang.privates.push;

import android.text.TextUtils;

/**
 * Checks the URL prefix that a rich message's relative image names are resolved against.
 */
public class HtmlResourceChecker {

    public static boolean isValidPrefix(String prefix) {
        return !TextUtils.isEmpty(prefix) && (prefix.startsWith("http://") || prefix.startsWith("https://"));
    }
}
