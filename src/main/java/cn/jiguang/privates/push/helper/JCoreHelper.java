package cn.jiguang.privates.push.helper;

import android.content.Context;

import cn.jiguang.privates.core.CommonUtils;
import cn.jiguang.privates.core.api.JCorePrivatesApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The push part's way to the core: packets to the server, the app key, the base of a report.
 */
public class JCoreHelper {

    public static void sendData(Context context, String sdk, int cmd, int ver, long rid, byte[] body) {
        // Passed through unchanged.
        JCorePrivatesApi.sendData(context, sdk, cmd, ver, rid, body);
    }

    public static String getAppKey(Context context) {
        return CommonUtils.getAppKey(context);
    }

    /**
     * Adds the fields every report carries: its type and the time, in seconds.
     */
    public static JSONObject fillBase(Context context, JSONObject json, String type) throws JSONException {
        // Overwrites any "type" or "itime" already in json, and returns the same object.
        json.put("type", type);
        // Whole seconds, truncated: 12345678 ms gives 12345.
        json.put("itime", System.currentTimeMillis() / 1000L);
        return json;
    }
}
