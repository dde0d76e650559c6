/*
 * Shows push messages as notifications and hands them to the app as an activity intent or a
 * broadcast, every path carrying the same extras from putMessage. isValidPushTime gates delivery
 * on the stored push and silence windows. showNotification uses the message's notificationId and
 * title as they stand.
 */
package cn.jiguang.privates.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jiguang.privates.push.cache.PushUtils;
import cn.jiguang.privates.push.helper.Logger;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * Shows messages and tells the app about them.
 */
public class PushIntentHelper {

    /**
     * Id of the one notification channel used on API 26 and later; changing it creates a separate
     * channel in system settings.
     */
    private static final String CHANNEL_ID = "cn.jiguang.privates.push";

    /**
     * False when now is outside the push time or inside the silence time. The push time reads
     * "days_startHour_endHour", days as 0 (Sunday) to 6 joined by ",", hours inclusive, e.g.
     * "1,2,3,4,5_8_20"; the silence time reads "HH:mm-HH:mm" and may pass midnight. An empty
     * setting does not restrict.
     */
    public static boolean isValidPushTime(Context context) {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        try {
            String pushTime = PushUtils.getPushTime(context);
            if (!TextUtils.isEmpty(pushTime)) {
                String[] parts = pushTime.split("_");
                // Calendar counts Sunday as 1, so subtracting 1 matches the 0-to-6 day list: on a
                // Saturday day is "6", which "1,2,3,4,5_8_20" rejects.
                String day = String.valueOf(now.get(Calendar.DAY_OF_WEEK) - 1);
                // Only the hour is compared, so with 8_20 a Monday at 20:59 still passes and 21:00
                // fails.
                if (!Arrays.asList(parts[0].split(",")).contains(day)
                        || hour < Integer.parseInt(parts[1]) || hour > Integer.parseInt(parts[2])) {
                    return false;
                }
            }
            String silence = PushUtils.getSilencePushTime(context);
            if (!TextUtils.isEmpty(silence)) {
                String[] range = silence.split("-");
                int start = minutes(range[0]);
                int end = minutes(range[1]);
                int minute = hour * 60 + now.get(Calendar.MINUTE);
                // When start is after end the window crosses midnight: "22:00-07:00" gives 1320
                // and 420, so 23:30 (1410) and 06:59 (419) are silent while 07:00 is not.
                boolean silent = start <= end ? (minute >= start && minute < end) : (minute >= start || minute < end);
                return !silent;
            }
        } catch (RuntimeException e) {
            Logger.w("PushIntentHelper", "bad push time setting:" + e.getMessage());
        }
        return true;
    }

    private static int minutes(String time) {
        String[] parts = time.trim().split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    @SuppressWarnings("deprecation")
    public static void showNotification(Context context, PushMessage entity) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // A channel must exist before notify on API 26+; creating one again with the same id
            // leaves the existing channel in place.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        int icon = PushUtils.getNotificationIcon(context);
        // When getNotificationIcon gives 0, a system chat icon is used instead.
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(entity.title)
                .setContentText(entity.message)
                .setAutoCancel(true);
        // A later notify with the same id replaces this notification instead of adding another.
        manager.notify(entity.notificationId, builder.build());
    }

    /** Opens the app's launch screen with the message. */
    public static Intent buildIntent(Context context, String action, PushMessage entity) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            // Without a launcher activity, the intent is only limited to the app's package and
            // resolved by the action set next.
            intent = new Intent().setPackage(context.getPackageName());
        }
        intent.setAction(action);
        return putMessage(intent, entity);
    }

    /** Opens what the message's "intent_uri" names, or else the launch screen. */
    public static Intent buildPlatformIntent(Context context, String action, PushMessage entity) {
        try {
            // Intent.parseUri throws on a malformed uri; any failure falls back to the
            // launch-screen intent.
            return putMessage(Intent.parseUri(entity.intentUri, Intent.URI_INTENT_SCHEME), entity);
        } catch (Exception e) {
            Logger.w("PushIntentHelper", "bad intent uri:" + entity.intentUri);
            return buildIntent(context, action, entity);
        }
    }

    /** Tells the app's receivers, which hold its JPUSH_MESSAGE permission. */
    public static void sendActionBroadcast(Context context, String action, PushMessage entity, Bundle extras) {
        Intent intent = putMessage(new Intent(action), entity);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // The app id as category lets receivers filter for this app's messages.
        intent.addCategory(entity.appId);
        intent.setPackage(context.getPackageName());
        // Both the package and the permission limit delivery, so other apps' receivers get
        // nothing.
        context.sendBroadcast(intent, String.format(Locale.ENGLISH, "%s.permission.JPUSH_MESSAGE", context.getPackageName()));
    }

    private static Intent putMessage(Intent intent, PushMessage entity) {
        return intent.putExtra("cn.jiguang.privates.MSG_ID", entity.messageId)
                .putExtra("cn.jiguang.privates.APPKEY", entity.senderId)
                .putExtra("cn.jiguang.privates.TITLE", entity.title)
                .putExtra("cn.jiguang.privates.MESSAGE", entity.message)
                .putExtra("cn.jiguang.privates.CONTENT_TYPE", entity.contentType)
                .putExtra("cn.jiguang.privates.EXTRA", entity.extra)
                .putExtra("cn.jiguang.privates.NOTIFICATION_ID", entity.notificationId);
    }
}
