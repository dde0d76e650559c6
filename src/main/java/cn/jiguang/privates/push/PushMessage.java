package cn.jiguang.privates.push;

import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.privates.push.helper.Logger;

import org.json.JSONObject;

/**
 * One push message. Its content is a JSON object: "message", "content_type", "title", "extras"
 * (what a custom message carries), "show_notification" and "display_mode" (how it is shown),
 * "open_activity", "intent_type" and "intent_uri" (what a click on it opens), and, in content from
 * another platform, its "msg_id".
 */
public class PushMessage {

    public String content;
    public String appId;
    public String senderId;
    public String messageId;
    public String message;
    public String contentType;
    public String title;
    public String extra;
    public int type;
    public boolean showNotification;
    public int displayMode;
    public byte sdkType;
    public int notificationId;
    public boolean openActivity;
    public int intentType;
    public String intentUri;

    /**
     * Parses a message of this SDK's own channel, or gives null when its content is not JSON.
     */
    public static PushMessage parse(String content, String appId, String senderId, long msgId) {
        // The transport's id as text, e.g. 42 gives "42".
        return fromJson(content, appId, senderId, String.valueOf(msgId));
    }

    /**
     * Parses a message that arrived through another platform; its id is in the content.
     */
    public static PushMessage parsePlatformContent(Context context, String content, String senderId) {
        // The app's own package is used as appId.
        return fromJson(content, context.getPackageName(), senderId, null);
    }

    private static PushMessage fromJson(String content, String appId, String senderId, String messageId) {
        try {
            // null or non-JSON content throws here and ends in null.
            JSONObject json = new JSONObject(content);
            PushMessage entity = new PushMessage();
            entity.content = content;
            entity.appId = appId;
            entity.senderId = senderId;
            // Without a given id, "msg_id" is used, or "" when it is missing.
            entity.messageId = messageId != null ? messageId : json.optString("msg_id", "");
            entity.message = json.optString("message", "");
            entity.contentType = json.optString("content_type", "");
            entity.title = json.optString("title", "");
            entity.extra = json.optString("extras", "");
            // Absent display and click fields default to false or 0.
            entity.showNotification = json.optBoolean("show_notification", false);
            entity.displayMode = json.optInt("display_mode", 0);
            entity.openActivity = json.optBoolean("open_activity", false);
            entity.intentType = json.optInt("intent_type", 0);
            entity.intentUri = json.optString("intent_uri", "");
            return entity;
        } catch (Throwable t) {
            Logger.w("PushMessage", "parse failed:" + t.getMessage());
            return null;
        }
    }

    /**
     * Readies the message for its notification: an id taken from the message id, and the app's
     * label as title when the message has none.
     */
    public void prepare(Context context) {
        // An id that is already set is kept.
        if (notificationId == 0) {
            // hashCode may be negative, and a null messageId gives 0. Equal message ids give equal
            // notification ids, so a repeat replaces the earlier notification.
            notificationId = messageId == null ? 0 : messageId.hashCode();
        }
        if (TextUtils.isEmpty(title)) {
            title = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        }
    }

    /** The key that tells this message apart from others of the same app. */
    public String getMessageKey() {
        // E.g. appId "com.a" and messageId "42" give "com.a_42"; a null part appears as "null".
        return appId + "_" + messageId;
    }
}
