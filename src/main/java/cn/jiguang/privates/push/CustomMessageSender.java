package cn.jiguang.privates.push;

import android.content.Context;

import cn.jiguang.privates.push.cache.PushUtils;
import cn.jiguang.privates.push.helper.JCoreHelper;

/**
 * Delivers a message that is a custom message only, never a notification.
 */
public class CustomMessageSender {

    /**
     * The content carries its own "msg_id" unless msgId is given (not -1).
     */
    public static void process(Context context, String content, int sdkType, long msgId) {
        PushMessage entity = PushMessage.parsePlatformContent(context, content, JCoreHelper.getAppKey(context));
        if (entity == null) {
            // Content that is not JSON is dropped without any report.
            return;
        }
        if (msgId != -1L) {
            entity.messageId = String.valueOf(msgId);
        }
        // A narrowing cast: values above 127 wrap, e.g. 200 becomes -56.
        entity.sdkType = (byte) sdkType;
        // Overrides any "show_notification" in the content.
        entity.showNotification = false;
        PushUtils.processBasicEntity(context, entity);
    }
}
