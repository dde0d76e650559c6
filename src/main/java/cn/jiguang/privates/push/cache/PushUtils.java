/*
 * Gathers the push module's static helpers. It reads and writes settings in one private
 * SharedPreferences file; several getters fall back to two older profile files and copy any value
 * found forward. It handles an incoming message packet: acknowledge, split the header lines, check
 * sender and package, deduplicate, divert geofences, then deliver as a notification or an in-app
 * message. It also reports message status events and downloads images and icons over
 * HttpURLConnection with retries. Each instance is a separate plain record of local-notification
 * fields with getters, setters and toString.
 */
package cn.jiguang.privates.push.cache;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.jiguang.privates.core.api.JCorePrivatesApi;
import cn.jiguang.privates.push.JPushGobal;
import cn.jiguang.privates.push.HtmlResourceChecker;
import cn.jiguang.privates.push.ImageStorage;
import cn.jiguang.privates.push.IoUtils;
import cn.jiguang.privates.push.api.CustomMessage;
import cn.jiguang.privates.push.api.JPushPrivatesApi;
import cn.jiguang.privates.push.GeofenceMessage;
import cn.jiguang.privates.push.GeofenceManager;
import cn.jiguang.privates.push.helper.JCoreHelper;
import cn.jiguang.privates.push.helper.Logger;
import cn.jiguang.privates.push.helper.ErrorCodeHelper;
import cn.jiguang.privates.push.MessageDeduplicator;
import cn.jiguang.privates.push.PushMessage;
import cn.jiguang.privates.push.PushIntentHelper;
import cn.jiguang.privates.push.RawPushData;
import cn.jiguang.privates.push.PacketWriter;
import cn.jiguang.privates.push.CustomMessageSender;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONException;
import org.json.JSONObject;

public class PushUtils {

    /**
     * Filled lazily by getSharedPrefs from the first Context it receives and never replaced, so
     * every setter and getter below shares this one object.
     */
    private static SharedPreferences sharedPrefs;

    /**
     * Local notification record fields. The constructor zeroes them and sets extra to an empty
     * string; toString prints them with ln_ labels.
     */
    private long localId;
    private int count;
    private int remove;
    private int type;
    private String extra;
    private long triggerTime;
    private long addTime;

    public PushUtils() {
        localId = 0L;
        count = 0;
        remove = 0;
        type = 0;
        extra = "";
        triggerTime = 0L;
        addTime = 0L;
    }

    /**
     * Reads the stopped flag, preferring the freshly reloaded config file and using the cached
     * instance when the reload returns null. A negative result means the config file has no value.
     * The method then tries the 64 profile file and then the plain profile file, each defaulting
     * to 0, and writes the result back. Example: config empty, 64 file holds 0, plain file holds
     * 1, so 1 is stored and returned.
     */
    public static int getServiceStopped(Context context)
    {
        SharedPreferences prefs = Sp.reload(context, "cn.jiguang.privates.push.config");
        if (prefs == null) {
            prefs = getSharedPrefs(context);
        }
        // -1 is the marker for a key that was never written to the config file.
        int stopped = prefs.getInt("service_stoped", -1);
        if (stopped < 0)
        {
            stopped = context.getSharedPreferences("cn.jpush.android.user.profile_64", Context.MODE_PRIVATE).getInt("service_stoped", 0);
            // A 0 in the 64 file is treated as unset, so the older file still gets a say.
            if (stopped == 0) {
                stopped = context.getSharedPreferences("cn.jpush.android.user.profile", Context.MODE_PRIVATE).getInt("service_stoped", 0);
            }
            // The value is written back even when it is 0, so the next call finds it in the config
            // file and skips both fallbacks.
            setServiceStopped(context, stopped);
        }
        return stopped;
    }

    /**
     * Rebuilds a CustomMessage from the extras that sendMessageToApp puts on its explicit intent.
     * The data extra must hold a JSON object; msgid, appId and senderId are copied as they are,
     * and missing JSON fields become empty strings. Any Throwable is logged rather than thrown,
     * and null comes back when parsing fails before the object is created.
     */
    public static CustomMessage parseCustomMessage(Intent intent)
    {
        CustomMessage message = null;
        try
        {
            String data = intent.getStringExtra("data");
            String msgId = intent.getStringExtra("msgid");
            JSONObject json = new JSONObject(data);
            message = new CustomMessage();
            message.messageId = msgId;
            message.appId = intent.getStringExtra("appId");
            message.senderId = intent.getStringExtra("senderId");
            message.message = json.optString("message", "");
            message.contentType = json.optString("content_type", "");
            message.title = json.optString("title", "");
            message.extra = json.optString("extras", "");
            return message;
        }
        catch (Throwable t)
        {
            Logger.w("MessageHelper", "processMessage failed:" + t.getMessage());
        }

        return message;
    }

    /**
     * Parses the entity content as JSON and hands its geofence object, possibly null, to
     * GeofenceMessage.parse. On success the entity is attached to the result so the geofence
     * carries the message with it. Any failure, including content that is not JSON, gives null,
     * and receivedPushMessage then treats the entity as an ordinary message.
     */
    private static GeofenceMessage parseGeofence(PushMessage entity)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(entity.content).optJSONObject("geofence");
            GeofenceMessage geofence = GeofenceMessage.parse(jsonObject);
            if (geofence != null) {
                geofence.message = entity;
                return geofence;
            }
        } catch (Throwable throwable) {
            // no geofence payload
        }
        return null;
    }

    /**
     * getMethod only finds public methods, inherited ones included, so a non-public method name
     * raises NoSuchMethodException. Access is widened only when it was off and is restored in
     * finally, even if invoke throws. Reflection exceptions, including InvocationTargetException,
     * propagate to the caller.
     */
    public static Object invokeMethod(Object obj, String methodName, Class<?>[] argTypes, Object[] args)
            throws Exception
    {
        Method method = obj.getClass().getMethod(methodName, argTypes);
        boolean accessible = method.isAccessible();
        if (!accessible) {
            method.setAccessible(true);
        }
        try
        {
            return method.invoke(obj, args);
        }
        finally
        {
            if (!accessible) {
                method.setAccessible(false);
            }
        }
    }

    /**
     * Fetches a URL as UTF-8 text with one attempt plus up to maxRetry retries, sleeping a fixed
     * retryDelay between them. An attempt succeeds only on status 200 with the body read and the
     * stream closed without error; any other status or exception retries. After the last attempt
     * it returns whatever text was last read, which is null unless some attempt got a 200 body.
     * Example: maxRetry 2 gives at most 3 requests and 2 sleeps.
     */
    public static String httpSimpleGet(String url, int maxRetry, long retryDelay)
    {
        int statusCode = -1;
        String resultString = null;
        int retriedCount = 0;
        Logger.d("HttpManager", "action:httpSimpleGet - " + url);
        while (true)
        {
            HttpURLConnection conn = null;
            InputStream is = null;
            boolean succeeded = false;
            try
            {
                conn = (HttpURLConnection) new URL(url).openConnection();
                // Connection: Close stops connection reuse between attempts, and identity encoding
                // asks for an uncompressed body, so the bytes read are the raw content.
                conn.setRequestProperty("Connection", "Close");
                conn.setRequestProperty("Accept-Encoding", "identity");

                statusCode = conn.getResponseCode();
                Logger.v("HttpManager", "statusCode:" + statusCode);
                if (200 == statusCode)
                {
                    is = conn.getInputStream();
                    byte[] buff = IoUtils.readFully(is);
                    resultString = new String(buff, "UTF-8");
                    succeeded = true;
                }
            } catch (Throwable e) {
                Logger.d("HttpManager", "httpSimpleGet failed,retriedCount:" + retriedCount + ",statusCode:" + statusCode);
            }
            finally
            {
                if (conn != null) {
                    try {
                        conn.disconnect();
                    } catch (Throwable e) {
                    }
                }
                // A failure while closing the stream marks the attempt as failed even after a
                // complete read, which forces another attempt.
                try
                {
                    IoUtils.closeQuietly(is);
                } catch (Exception e) {
                    succeeded = false;
                    Logger.d("HttpManager", "http client execute error:" + e.getMessage());
                } catch (AssertionError e) {
                    // closing the stream may throw an AssertionError; catch it to avoid a crash
                    succeeded = false;
                    Logger.e("HttpManager", "Catch AssertionError to avoid http close crash - " + e.toString());
                }
            }
            if (succeeded) {
                return resultString;
            }
            // retriedCount counts sleeps already made; with maxRetry 0 only the first attempt
            // runs.
            if (retriedCount >= maxRetry) {
                return resultString;
            }
            retriedCount++;
            try {
                Thread.sleep(retryDelay);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so an
     * immediate getServiceStopped already sees the new value.
     */
    public static void setServiceStopped(Context context, int stopped)
    {
        getSharedPrefs(context).edit().putInt("service_stoped", stopped).apply();
    }

    /**
     * endTime is in seconds. A negative value is rejected with nothing written, and anything over
     * 1800 seconds (half an hour) is clamped. The current wall-clock time and the duration in
     * milliseconds are stored together for isFreezeActive. Example: 3600 is clamped to 1800 and
     * stored as 1,800,000 ms.
     */
    public static void setFreezeEndTime(Context context, long endTime)
    {
        if (endTime < 0L)
        {
            Logger.w("PushConfig", "freeze end time was incorrect!");
            return;
        }
        if (endTime > 1800L)
        {
            Logger.i("PushConfig", "freeze end time was greate than half an hour");
            endTime = 1800L;
        }
        getSharedPrefs(context).edit().putLong("TAFreezeSetTime", System.currentTimeMillis()).putLong("TAFreezeEndTime", endTime * 1000L).apply();
    }

    /**
     * Recomputes entity.type from the display flags, ignoring its earlier value. showNotification
     * false gives 2, an in-app message only. showNotification true with displayMode 4 gives 3,
     * both bits set, so both branches run. Any other true case gives 1, a notification only.
     */
    public static void processBasicEntity(Context context, PushMessage entity) {

        Logger.d("MessageHelper", "processBasicEntity type:" + entity.type);

        entity.type = entity.showNotification ? (entity.displayMode == 4 ? 3 : 1) : 2;//1-notification, 2- app defined msg,

        // The in-app message branch runs before the stopped check, so messages still reach the app
        // while the service is stopped; only the notification is dropped.
        if ((entity.type & 2) != 0) {
            Logger.d("MessageHelper", "processBasicEntity user-defined message.");
            // With neither a message nor an extra, nothing is delivered and no status is reported.
            if (TextUtils.isEmpty(entity.message) && TextUtils.isEmpty(entity.extra)) {
                Logger.ww("MessageHelper", "no message or extra send to user");
            } else {
                sendMessageToApp(context, entity);
            }
        }

        if ((entity.type & 1) != 0) {
            Logger.d("MessageHelper", "processBasicEntity notification");
            if (isServiceStopped(context)) {
                Logger.i("MessageHelper", "Service is stoped, give up all the message");
                return;
            }
            // prepare runs only after the stopped check passes, so a stopped service never
            // prepares the entity.
            entity.prepare(context);
            // Outside the allowed push time the notification is not shown and status code 986 is
            // reported instead.
            if (!PushIntentHelper.isValidPushTime(context)) {
                reportActionResult(entity.messageId, 986, null, context);
                Logger.ii("MessageHelper", "push is invalidPushTime，Intercept the message");
            } else {
                PushIntentHelper.showNotification(context, entity);
            }
        }
    }

    /**
     * Acknowledges the packet first, whatever its content, and then parses it. The content carries
     * the appId on its first line and the senderId on its second, and the rest is the payload.
     */
    public static void processMessageData(Context context, RawPushData data) {

        int msgType = data.getMessageType();
        long msgId = data.getMessageId();
        long rid = data.getRid();

        //send response
        PacketWriter writer = new PacketWriter(128);
        // The acknowledgment is a zero short, the type as one byte and the long message id. It is
        // sent with the packet's rid before any validation, so rejected or unparsable messages are
        // acknowledged too.
        writer.writeShort(0);
        writer.writeByte((byte) msgType);
        writer.writeLong(msgId);
        byte[] contentIdPkt = writer.toByteArray();
        JCoreHelper.sendData(context, "JPUSH", 4, 2, rid, contentIdPkt);

        //parse content
        String msgContent = data.getContent();
        Logger.d("MessageHelper", "msgType = " + msgType + ", msgId = " + msgId);
        Logger.v("MessageHelper", "msgContent: \n" + msgContent);
        Logger.d("MessageHelper", "msgContent size:" + msgContent.getBytes().length);

        LineNumberReader reader = new LineNumberReader(new StringReader(msgContent));
        String appId = null;
        String senderId = null;

        try {

            appId = reader.readLine();
            senderId = reader.readLine();
            int offSet;
            if (appId == null) {
                Logger.e("MessageHelper", "NO appId");
                return;
            }

            if (senderId == null) {
                Logger.e("MessageHelper", "NO senderId");
                return;
            }
            // skip the appId and senderId lines including their line breaks
            offSet = appId.length() + senderId.length() + 2;

            // Example: appId "ab" and senderId "key1" give offSet 8, so the content must be at
            // least 10 characters, leaving a payload of at least 2.
            if (msgContent.length() <= offSet + 1)
            {
                Logger.d("MessageHelper", "No msgContent");
                return;
            }

            msgContent = msgContent.substring(offSet);
            // The senderId must equal this app's key; the appId is checked against the package
            // name later, in receivedPushMessage.
            if (!senderId.equals(JCoreHelper.getAppKey(context)))
            {
                Logger.e("MessageHelper", "msg senderId is not mine appkey,senderId:" + senderId + ",appkey:" + JCoreHelper.getAppKey(context));
                return;
            }
            else
            {
                Logger.v("MessageHelper", "Message Fields - appId:" + appId + ", senderId:" + senderId + ", msgContent:" + msgContent);
                // Types 0, 2, 100 and 101 take the normal parse path with sdkType 0; type 20 goes
                // to CustomMessageSender. Other types are only logged, after the acknowledgment
                // has already gone out.
                switch (msgType)
                {
                    case 0:
                    case 2:
                    case 100:
                    case 101:
                        receivedPushMessage(context, msgContent, appId, senderId, msgId, (byte)0);
                        break;
                    case 20:
                        CustomMessageSender.process(context, msgContent, 0, -1L);
                        break;
                    default:
                        Logger.ww("MessageHelper", "unkown msg type");
                }

            }
        } catch (Throwable t) {
            // Any Throwable during parsing or dispatch stops here and is logged; the
            // acknowledgment has already been sent.
            Logger.e("MessageHelper", "Parse msgContent failed", t);
        }
    }

    public static void setMobileNumber(Context context, String mobileNumber)
    {
        // Android treats putString with null as removing the key, so getMobileNumber then returns
        // null again.
        getSharedPrefs(context).edit().putString("mobile_number", mobileNumber).apply();
    }

    public static void saveCustomBuilder(Context context, String builderId, String builder)
    {
        // The key is the fixed prefix followed by builderId, so each id has its own entry;
        // getCustomBuilder builds the same key.
        getSharedPrefs(context).edit().putString("jpush_save_custom_builder" + builderId, builder).apply();
    }

    /**
     * Handles a notification shown by a third-party platform. The content is parsed through
     * buildPushMessage, with appId passed in the senderId position. actionFlag true means a click:
     * if the entity opens an activity, that activity starts and nothing is reported; otherwise an
     * opened broadcast goes out and code 1000 is reported. actionFlag false means arrival: an
     * arrived broadcast goes out and code 1018 is reported. appId is reported as the tmsg_id.
     */
    public static void reportNotificationEvent(Context context, String content, String appId, int notificationId, byte type, boolean actionFlag)
    {
        if (context == null)
        {
            Logger.ww("PluginPlatformsNotificationHelper", "context was null");
            return;
        }
        if (TextUtils.isEmpty(content))
        {
            Logger.ww("PluginPlatformsNotificationHelper", "content was null");
            return;
        }
        Logger.v("PluginPlatformsNotificationHelper", "message content:" + content);
        PushMessage entity = buildPushMessage(context, content, appId);
        Logger.v("PluginPlatformsNotificationHelper", "entity:" + entity);
        if (entity == null)
        {
            Logger.ww("PluginPlatformsNotificationHelper", "entity was null");
            return;
        }
        if (TextUtils.isEmpty(entity.messageId))
        {
            Logger.ww("PluginPlatformsNotificationHelper", "message id was empty");
            return;
        }
        entity.sdkType = type;
        if (actionFlag)
        {
            Logger.v("PluginPlatformsNotificationHelper", "Action - onNotificationMessageClick");
            entity.notificationId = notificationId;
            if (entity.openActivity) {
                Intent intent;
                // intentType 2 selects the platform intent builder; every other value uses the
                // ordinary one.
                if (2 == entity.intentType) {
                    intent = PushIntentHelper.buildPlatformIntent(context, "cn.jiguang.privates.intent.NOTIFICATION_OPENED", entity);
                } else {
                    intent = PushIntentHelper.buildIntent(context, "cn.jiguang.privates.intent.NOTIFICATION_OPENED", entity);
                }
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Started from the application context, so the caller's context can be any kind.
                context.getApplicationContext().startActivity(intent);
                return;
            }
            PushIntentHelper.sendActionBroadcast(context, "cn.jiguang.privates.intent.NOTIFICATION_OPENED", entity, null);
            reportThirdSdkActionResult(entity.messageId, appId, entity.sdkType, 1000, context);
            return;
        }
        Logger.v("PluginPlatformsNotificationHelper", "Action - onNotificationMessageArrived");
        entity.notificationId = notificationId;
        PushIntentHelper.sendActionBroadcast(context, "cn.jiguang.privates.intent.NOTIFICATION_ARRIVED", entity, null);
        reportThirdSdkActionResult(entity.messageId, appId, entity.sdkType, 1018, context);
    }

    /**
     * The order matters: package check, parse, deduplication, then the geofence split. The appId
     * must equal this package's name. A null parse result or a key the deduplicator has already
     * seen drops the message silently. sdkType is set before either delivery path reads it.
     */
    public static void receivedPushMessage(final Context context, String content, String appId, String senderId, long msgId, byte msgType)
    {
        if (!appId.equals(context.getPackageName()))
        {
            Logger.e("MessageHelper", "msg appId is not mine pkgname,appid:" + appId + ",pkgname:" + context.getPackageName());
            return;
        }
        Logger.d("MessageHelper", "action:receivedPushMessage msgId = " + msgId);

        final PushMessage entity = PushMessage.parse(content, appId, senderId, msgId);
        if (entity == null) {
            return;
        }
        if (MessageDeduplicator.isDuplicate(context, entity.getMessageKey()))
        {
            return;
        }
        entity.sdkType = msgType;

        GeofenceMessage geofence = parseGeofence(entity);
        // A geofence with a non-empty id is handed to GeofenceManager and not shown now. A
        // geofence without an id falls through to normal processing.
        if ((geofence != null) && (!TextUtils.isEmpty(geofence.id)))
        {
            GeofenceManager.getInstance(context).addGeofence(geofence);
            return;
        }
        processBasicEntity(context, entity);
    }

    /**
     * A null context throws IllegalArgumentException; a null or empty JSON object sends nothing.
     * The callers in this class check the context first, so the exception is never raised from
     * them.
     */
    private static void reportOperation(Context context, JSONObject content)
    {
        if (context == null)
        {
            throw new IllegalArgumentException("NULL context");
        }
        if ((content != null) && (content.length() > 0))
        {
            Logger.d("JPushReportHelper", "action:reportOperation - content:" + content.toString());
            JCorePrivatesApi.onEvent(context, "JPUSH", 39, null, null, content);
        }
    }

    public static void setNotificationEnabled(Context context, boolean enabled)
    {
        getSharedPrefs(context).edit().putBoolean("notification_enabled", enabled).apply();
    }

    /**
     * Builds a msg_status report with msg_id and result, adding data only when result is
     * non-empty. The object returned by fillBase replaces the local one. type is put afterwards,
     * so the final object holds msg_status in that field whatever fillBase returned. A
     * JSONException skips the report, and a null context returns before anything is built.
     */
    public static void reportActionResult(String messageId, int resultCode, String result, Context context) {
        if (context == null) {
            Logger.d("JPushReportHelper", "context did not init, return");
            return;
        }
        StringBuffer log = new StringBuffer();
        log.append("action:reportActionResult - messageId: " + messageId + ", code: " + resultCode + "-" + ErrorCodeHelper.getDescription(resultCode));
        if (!TextUtils.isEmpty(result)) {
            log.append(" report content: " + result);
        }
        Logger.d("JPushReportHelper", log.toString());

        JSONObject json = new JSONObject();
        try {
            json.put("msg_id", messageId);
            json.put("result", resultCode);
            if (!TextUtils.isEmpty(result)) {
                json.put("data", result);
            }
            json = JCoreHelper.fillBase(context, json, "msg_status");
            json.put("type", "msg_status");

            reportOperation(context, json);
        }
        catch (JSONException e) {
            // report is skipped
        }
    }

    /**
     * Builds a report of the same shape as reportActionResult, adding tmsg_id and sdk_type and
     * setting type to third_msg_status. tMsgId may be an empty string, as sendMessageToApp passes.
     */
    public static void reportThirdSdkActionResult(String msgId, String tMsgId, byte type, int code, Context context)
    {
        if (context == null)
        {
            Logger.d("JPushReportHelper", "context did not init, return");
            return;
        }

        StringBuffer log = new StringBuffer();
        log.append("action:reportThirdSDKMsgActionResult - messageId: " + msgId + ", code: " + code);

        Logger.d("JPushReportHelper", log.toString());

        JSONObject json = new JSONObject();
        try
        {
            json.put("msg_id", msgId);
            json.put("tmsg_id", tMsgId);
            json.put("result", code);
            json.put("sdk_type", type);

            json = JCoreHelper.fillBase(context, json, "third_msg_status");
            json.put("type", "third_msg_status");
            reportOperation(context, json);

        }
        catch (JSONException e)
        {
            // report is skipped
        }
    }

    /**
     * Downloads each image of a rich message into that message's image directory. It returns true
     * without doing anything when the prefix check fails, the context is null, the list is empty
     * or msgid is empty. Otherwise it returns true only if every image downloaded and was written.
     * A failure on one image does not stop the others. Each fetch goes through httpGet with 5
     * retries and a 5000 ms base delay.
     */
    public static boolean loadHtmlImages(ArrayList<String> imageURLs, Context context, String preURL, String msgid, boolean status) {
        Logger.v("RichHelper", "action:loadHtmlImageResources - urlPrefix:" + preURL);
        if (!HtmlResourceChecker.isValidPrefix(preURL)) {
            return true;
        }
        if ((context != null) && (imageURLs.size() > 0) && (!TextUtils.isEmpty(msgid))) {
            boolean allLoaded = true;
            for (String imageUrlStr : imageURLs) {
                String url = imageUrlStr;
                if ((url != null) && (!url.startsWith("http://")) && (!url.startsWith("https://"))) {
                    url = preURL + imageUrlStr;
                }
                byte[] image = httpGet(url, 5, 5000L);
                if (image != null) {
                    try {
                        String filename = "";
                        // Absolute URLs are saved under their last path segment, while relative
                        // names keep their whole relative path, subfolders included.
                        if (imageUrlStr.startsWith("http://") || imageUrlStr.startsWith("https://")) {
                            if (TextUtils.isEmpty(imageUrlStr)) {
                                filename = "";
                            } else {
                                filename = imageUrlStr.substring(imageUrlStr.lastIndexOf("/") + 1);
                            }
                        }
                        else {
                            filename = imageUrlStr;
                        }

                        String imageDir = ImageStorage.getImageDir(context, msgid);
                        String imagePath = imageDir + filename;

                        // The canonical-path check rejects names such as "../x" that would resolve
                        // outside imageDir. Such an image counts as a failure and nothing is
                        // written.
                        if (!isInsideDir(imageDir, imagePath)) {
                            Logger.ww("RichHelper", "Invalid image file name - " + filename);
                            allLoaded = false;
                            continue;
                        }

                        ImageStorage.writeFile(imagePath, image);

                        Logger.v("RichHelper", "Succeed to load image - " + imagePath);
                    } catch (Exception e) {
                        Logger.ww("RichHelper", "Write storage error,  create img file fail.", e);
                        allLoaded = false;
                    }

                } else {
                    // Each failed download reports code 1020 separately.
                    reportActionResult(msgid, 1020, null, context);
                    allLoaded = false;
                }
            }

            return allLoaded;
        }
        return true;
    }

    /**
     * Both paths are canonicalized, which resolves ".." and symbolic links, and the target must
     * start with the base plus a separator. Example: base /d/img and target /d/img2/a give prefix
     * "/d/img/", so the result is false. An IOException from canonicalization propagates, and
     * loadHtmlImages catches it as a write failure.
     */
    private static boolean isInsideDir(String dir, String path) throws IOException {
        String base = new File(dir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * Returns the first non-null download. A negative maxRetry makes no attempt and returns null.
     */
    public static byte[] getIconBytesWithRetry(String url, int maxRetry)
    {
        byte[] result = null;
        // The first attempt and up to maxRetry more, with no wait between them.
        for (int i = 0; i <= maxRetry; i++)
        {
            result = httpGetIconBytes(url);
            if (result != null) {
                break;
            }
        }
        return result;
    }

    /**
     * The size limit is checked after the whole body has been read. Out-of-range arguments are
     * replaced inside httpGet, so maxRetry 0 still gives one retry.
     */
    public static byte[] httpGetWithRetry(String url, int maxRetry, long retryDelay, int maxByte)
    {
        // httpGet retries up to maxRetry times, waiting retryDelay longer before each; a body over
        // maxByte bytes is refused.
        byte[] result = httpGet(url, maxRetry, retryDelay);
        if ((result != null) && (result.length > maxByte)) {
            Logger.d("HttpManager", "httpGetWithRetry - Unexpected: size too big, max size is " + maxByte);
            return null;
        }
        return result;
    }

    public static byte[] buildPacket(String msgAppId, int msgType, String extras)
    {
        // 20480 is only the writer's starting capacity.
        PacketWriter writer = new PacketWriter(20480);
        // For type 0x0a the app id bytes come first and the extras follow directly, with no
        // separator or length between them; other types carry the extras alone.
        if (msgType == 0x0a) {
            writer.writeBytes(stringToUtf8Bytes(msgAppId));
        }
        writer.writeBytes(stringToUtf8Bytes(extras));
        return writer.toByteArray();
    }

    /**
     * The third parameter is named senderId, but reportNotificationEvent passes its appId here.
     */
    public static PushMessage buildPushMessage(Context context, String string, String senderId)
    {
        return PushMessage.parsePlatformContent(context, string, senderId);
    }

    public static void setNotificationNum(Context context, int num)
    {
        getSharedPrefs(context).edit().putInt("notification_num", num).apply();
    }

    public static void setGeofenceInterval(Context context, long interval)
    {
        getSharedPrefs(context).edit().putLong("geofence_interval", interval).apply();
    }

    /**
     * Delivers an in-app message in one of two ways. When a receiver class is configured, an
     * explicit intent carries the raw content and ids that parseCustomMessage reads back; if the
     * code runs in the common service's process and a receiver object exists, that object is
     * called directly instead of broadcasting. Otherwise a broadcast carries each field
     * separately. Either way code 1018 is reported: as a normal status when sdkType is 0, and as a
     * third-party status otherwise.
     */
    private static void sendMessageToApp(Context context, PushMessage entity)
    {
        Intent intent;
        try
        {
            String msgReceiverIntent = JPushGobal.getMessageReceiverClass(context);
            if (!TextUtils.isEmpty(msgReceiverIntent))
            {
                intent = new Intent(context, Class.forName(msgReceiverIntent));
                intent.setAction("custom_msg");
                intent.putExtra("data", entity.content);
                intent.putExtra("msgid", entity.messageId);
                intent.putExtra("appId", entity.appId);
                intent.putExtra("senderId", entity.senderId);

                if ((JPushGobal.isSameProcessWithJCommonService(context)) && (JPushGobal.getPushMessageReceiver() != null)) {
                    JPushGobal.getPushMessageReceiver().onMessage(context, parseCustomMessage(intent));
                } else {
                    context.sendBroadcast(intent);
                }
            }
            else
            {
                Logger.dd("MessageHelper", "not found user push message,use old action to user");
                intent = new Intent("cn.jiguang.privates.intent.MESSAGE_RECEIVED");
                intent.putExtra("cn.jiguang.privates.APPKEY", entity.senderId);
                intent.putExtra("cn.jiguang.privates.MESSAGE", entity.message);
                intent.putExtra("cn.jiguang.privates.CONTENT_TYPE", entity.contentType);
                intent.putExtra("cn.jiguang.privates.TITLE", entity.title);
                intent.putExtra("cn.jiguang.privates.EXTRA", entity.extra);
                intent.putExtra("cn.jiguang.privates.MSG_ID", entity.messageId);
                intent.addCategory(entity.appId);
                intent.setPackage(context.getPackageName());
                // Limited to this package and to receivers holding the permission named after the
                // app id.
                context.sendBroadcast(intent, String.format(Locale.ENGLISH, "%s.permission.JPUSH_MESSAGE", entity.appId));
                Logger.i("MessageHelper",
                        "Send broadcast to app: " + String.format(Locale.ENGLISH, "%s.permission.JPUSH_MESSAGE", entity.appId));
            }
            // Reached only when delivery did not throw; a failure such as an unknown receiver
            // class is logged and nothing is reported.
            if (entity.sdkType == 0) {
                reportActionResult(entity.messageId, 1018, null, context);
            } else {
                reportThirdSdkActionResult(entity.messageId, "", entity.sdkType, 1018, context);
            }
        } catch (Throwable t) {
            Logger.e("MessageHelper", "sendBroadcastToApp error:" + t.getMessage());
        }
    }

    public static void setPushTime(Context context, String pushTime)
    {
        getSharedPrefs(context).edit().putString("setting_push_time", pushTime).apply();
    }

    /**
     * Any stored value above 0 means stopped; 0 means running.
     */
    public static boolean isServiceStopped(Context context)
    {
        boolean stopped = getServiceStopped(context) > 0;
        if (stopped) {
            Logger.dd("PushConfig", "The service is stopped, it will give up all the actions until you call resumePush method to resume the service.");
        }
        return stopped;
    }

    /**
     * UTF-8 bytes with no terminator. If encoding fails, the platform default charset is used
     * instead.
     */
    public static byte[] stringToUtf8Bytes(String string)
    {
        try
        {
            return string.getBytes("UTF-8");

        }
        catch (Throwable t)
        {
            Logger.ee("PushPackage", "stringToUtf8Bytes error:" + t.getMessage());
            return string.getBytes();
        }
    }

    /**
     * Downloads raw bytes with linear backoff. maxRetry outside 1..10 becomes 1, and retryDelay
     * outside 200..60000 ms becomes 2000. Only a 200 response or an SSLHandshakeException ends the
     * loop early; any other status or exception, SSLPeerUnverifiedException included, leads to a
     * retry. Example: maxRetry 3 and retryDelay 1000 give up to 4 requests, with sleeps of 1000,
     * 2000 and 3000 ms.
     */
    public static byte[] httpGet(String url, int maxRetry, long retryDelay)
    {
        HttpURLConnection conn = null;
        InputStream is = null;
        int statusCode = -1;
        int retriedCount = 0;
        int contentLength = 0;

        // Example: maxRetry 0 becomes 1, so two requests are made in total.
        if ((maxRetry <= 0) || (maxRetry > 10)) {
            maxRetry = 1;
        }
        if ((retryDelay < 200L) || (retryDelay > 60000L)) {
            retryDelay = 2000L;
        }
        Logger.d("HttpManager", "action:httpGet - " + url);
        do {
            byte[] resultData = null;
            // set when the response is evaluated and no further retry is made
            boolean handleResponse = false;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestProperty("Accept-Encoding", "identity");
                conn.addRequestProperty("Connection", "Close");
                statusCode = conn.getResponseCode();
                Logger.v("HttpManager", "statusCode:" + statusCode);
                if (200 == statusCode)
                {
                    // getContentLength returns -1 when the header is absent, and -1 passes the
                    // non-zero check below.
                    contentLength = conn.getContentLength();

                    is = conn.getInputStream();

                    if (is != null) {
                        resultData = IoUtils.readFully(is);
                    }
                    handleResponse = true;
                }
            } catch (SSLPeerUnverifiedException e) {
                Logger.ee("HttpManager", "Catch SSLPeerUnverifiedException, http client execute error!");
            } catch (SSLHandshakeException e) {
                Logger.dd("HttpManager", "Catch SSLHandshakeException, http client execute error!");
                // A handshake failure is final: it returns null without retrying.
                handleResponse = true;
            } catch (Exception e) {
                Logger.d("HttpManager", "http client execute error:" + e.getMessage());
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            if (handleResponse) {
                if (200 == statusCode)
                {
                    try {
                        // A declared length of 0 gives null. A body shorter than the declared
                        // length gives null, for example 800 bytes against 1000. Neither case
                        // retries.
                        if (contentLength != 0)
                        {
                            if (resultData.length < contentLength)
                            {
                                Logger.d("HttpManager", "Download bytes failed. Got bytes len < header content length.");
                                return null;
                            }
                            return resultData;
                        }
                        Logger.d("HttpManager", "Unexpected: downloaded bytes content length is 0");
                        return null;
                    } catch (Exception e) {
                        Logger.d("HttpManager", "parse response error:" + e.getMessage());
                    }
                }
                else if (400 == statusCode)
                {
                    Logger.d("HttpManager", "server response failure - " + url);
                }
                else if (404 == statusCode)
                {
                    Logger.d("HttpManager", "Request path does not exist: 404 - " + url);
                }
                else
                {
                    Logger.d("HttpManager", "Other wrong response status - " + statusCode + ", url:" + url);
                }
                return null;
            }
            if (retriedCount >= maxRetry) {
                break;
            }
            retriedCount++;
            try {
                // The sleep grows with each retry: retryDelay times the retry number.
                Thread.sleep(retryDelay * retriedCount);
            } catch (InterruptedException e) {
            }
        } while (true);
        return null;
    }

    /**
     * -1 marks absence in all three files. The first value found in an old file is copied into the
     * config file. defaultValue is returned only when none of the files holds one. Example: config
     * empty, 64 file holds 900000, so that value is stored and returned.
     */
    public static long getGeofenceInterval(Context context, long defaultValue)
    {
        long interval = getSharedPrefs(context).getLong("geofence_interval", -1L);
        if (interval == -1L)
        {
            interval = context.getSharedPreferences("cn.jpush.android.user.profile_64", Context.MODE_PRIVATE).getLong("geofence_interval", -1L);
            if (interval == -1L) {
                interval = context.getSharedPreferences("cn.jpush.android.user.profile", Context.MODE_PRIVATE).getLong("geofence_interval", -1L);
            }
            if (interval != -1L) {
                setGeofenceInterval(context, interval);
            }
        }
        return interval != -1L ? interval : defaultValue;
    }

    public static String getMobileNumber(Context context) {
        // null when the number was never set or was set to null.
        return getSharedPrefs(context).getString("mobile_number", null);
    }

    public static void setGeofenceMaxNum(Context context, int maxNum)
    {
        getSharedPrefs(context).edit().putInt("geofence_max_num", maxNum).apply();
    }

    public static void setSilencePushTime(Context context, String silencePushTime)
    {
        getSharedPrefs(context).edit().putString("setting_silence_push_time", silencePushTime).apply();
    }

    /**
     * Makes a single request with a 5-second read timeout. The body is returned only for status
     * 200, a non-zero declared length of at most 30720 bytes and a body no shorter than declared.
     * Other statuses return null because resultData is assigned only on 200. Errors are logged and
     * not thrown.
     */
    private static byte[] httpGetIconBytes(String url) {
        HttpURLConnection conn = null;
        InputStream is = null;
        byte[] resultData = null;
        int statusCode = 0;
        int contentLength = 0;
        try {
            Logger.d("HttpManager", "action:httpGetIconBytes-" + url);

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.addRequestProperty("Connection", "Close");
            conn.setReadTimeout(5000);

            statusCode = conn.getResponseCode();
            Logger.v("HttpManager", "httpGetIconBytes statusCode:" + statusCode);
            if (200 == statusCode)
            {
                contentLength = conn.getContentLength();
                is = conn.getInputStream();

                if (is != null) {
                    resultData = IoUtils.readFully(is);
                }
                if ((200 == statusCode) && (contentLength != 0) && (resultData != null))
                {

                    if (contentLength <= 30720)
                    {
                        if (resultData.length < contentLength)
                        {
                            Logger.d("HttpManager", "httpGetIconBytes - Download bytes failed. Got bytes len < header content length.");
                            return null;
                        }
                    }
                    else {
                        Logger.d("HttpManager", "httpGetIconBytes - Unexpected:icon  size too big,max size is" + 30720);
                        return null;
                    }
                }
                else
                {
                    Logger.d("HttpManager", "httpGetIconBytes - Unexpected: downloaded bytes content length is 0");
                    return null;
                }
            }
            else if (400 == statusCode)
            {
                Logger.d("HttpManager", "httpGetIconBytes - server response failure - " + url);
            }
            else if (404 == statusCode)
            {
                Logger.d("HttpManager", "httpGetIconBytes - Request path does not exist: 404 - " + url);
            }
            else
            {
                Logger.d("HttpManager", "httpGetIconBytes - Other wrong response status - " + statusCode + ", url:" + url);
            }
        } catch (Throwable t) {
            Logger.w("HttpManager", "httpGetIconBytes failed:" + t.getMessage());
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Throwable ignored) {}
        }
        return resultData;
    }

    /**
     * Uses the same three-file lookup and copy-forward as getGeofenceInterval, but returns 10 when
     * no file holds a value.
     */
    public static int getGeofenceMaxNum(Context context, int defaultValue)
    {
        int maxNum = getSharedPrefs(context).getInt("geofence_max_num", -1);
        if (maxNum == -1)
        {
            maxNum = context.getSharedPreferences("cn.jpush.android.user.profile_64", Context.MODE_PRIVATE).getInt("geofence_max_num", -1);
            if (maxNum == -1) {
                maxNum = context.getSharedPreferences("cn.jpush.android.user.profile", Context.MODE_PRIVATE).getInt("geofence_max_num", -1);
            }
            if (maxNum != -1) {
                setGeofenceMaxNum(context, maxNum);
            }
        }
        return maxNum == -1 ? 10 : maxNum;
    }

    /**
     * An empty string counts as missing. The fallback result is written back even when it is
     * empty, so a later call with an empty result repeats the old-file lookup.
     */
    public static String getCustomBuilder(Context context, String builderId)
    {
        String builder = getSharedPrefs(context).getString("jpush_save_custom_builder" + builderId, "");
        if (TextUtils.isEmpty(builder))
        {
            builder = context.getSharedPreferences("cn.jpush.android.user.profile_64", Context.MODE_PRIVATE).getString("jpush_save_custom_builder" + builderId, "");
            if (TextUtils.isEmpty(builder)) {
                builder = context.getSharedPreferences("cn.jpush.android.user.profile", Context.MODE_PRIVATE).getString("jpush_save_custom_builder" + builderId, "");
            }
            saveCustomBuilder(context, builderId, builder);
        }
        return builder;
    }

    public static boolean isNotificationEnabled(Context context)
    {
        // Notifications count as enabled until set otherwise.
        return getSharedPrefs(context).getBoolean("notification_enabled", true);
    }

    public static String getPushTime(Context context)
    {
        return getSharedPrefs(context).getString("setting_push_time", "");
    }

    public static String getSilencePushTime(Context context)
    {
        return getSharedPrefs(context).getString("setting_silence_push_time", "");
    }

    public static int getNotificationNum(Context context)
    {
        // Falls back to the API's default count when unset.
        return getSharedPrefs(context).getInt("notification_num", JPushPrivatesApi.DEFAULT_NOTIFICATION_NUM);
    }

    /**
     * Active while the time elapsed since the stored set time lies between 0 and the stored
     * duration in ms. A stored duration over 1,800,000 ms is treated as 0. Once expired, or when
     * the clock reads earlier than the set time, both keys are reset to -1, so later calls return
     * false without the time test. Example: set at T with 600000, active through T+600000, cleared
     * on the first check after that.
     */
    public static boolean isFreezeActive(Context context)
    {
        boolean active = false;
        long endTime = getSharedPrefs(context).getLong("TAFreezeEndTime", -1L);
        if (endTime > 1800000L) {
            endTime = 0L;
        }
        long setTime = getSharedPrefs(context).getLong("TAFreezeSetTime", -1L);
        if ((endTime != -1L) && (setTime != -1L))
        {
            if ((System.currentTimeMillis() - setTime >= 0L) && (System.currentTimeMillis() - setTime <= endTime))
            {
                active = true;
            }
            else
            {
                getSharedPrefs(context).edit().putLong("TAFreezeSetTime", -1L).putLong("TAFreezeEndTime", -1L).apply();
                Logger.w("PushConfig", "incorrect timestamp");
            }
        }
        return active;
    }

    /**
     * getIdentifier returns 0 when the drawable does not exist in the app's package, and the app's
     * own icon from ApplicationInfo is used instead. The result is 0 if both lookups fail.
     */
    public static int getNotificationIcon(Context context)
    {
        int icon = context.getResources().getIdentifier("jpush_notification_icon", "drawable", context.getPackageName());
        if (icon == 0) {
            try
            {
                icon = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).icon;
                Logger.i("ResourceHelper", "JPush.mPackageInconId == 0 ?, get icon from application info.");
            }
            catch (Throwable t)
            {
                Logger.ee("ResourceHelper", "failed to get application info and icon.", t);
            }
        }
        return icon;
    }

    /**
     * The context matters only on the first call; later calls return the cached object.
     */
    private static SharedPreferences getSharedPrefs(Context context)
    {
        if (sharedPrefs == null) {
            sharedPrefs = context.getSharedPreferences("cn.jiguang.privates.push.config", Context.MODE_PRIVATE);
        }
        return sharedPrefs;
    }

    /**
     * Plain accessors on the record fields, storing values as given with no checks.
     */
    public long getLocalId() {
        return localId;
    }

    public void setCount(int count) {
        this.count = count;
    }
    public void setLocalId(long localId) {
        this.localId = localId;
    }
    public void setExtra(String extra) {
        this.extra = extra;
    }
    public int getCount() {
        return count;
    }
    public void setRemove(int remove) {
        this.remove = remove;
    }
    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }
    public int getRemove() {
        return remove;
    }
    public void setType(int type) {
        this.type = type;
    }
    public void setTriggerTime(long triggerTime) {
        this.triggerTime = triggerTime;
    }
    public String getExtra() {
        return extra;
    }
    public long getAddTime() {
        return addTime;
    }
    public long getTriggerTime() {
        return triggerTime;
    }

    /**
     * Prints every field, type included, although the class has only a setter for type.
     */
    @Override
    public String toString() {
        return "LocalNotificationDBData [ln_id=" + localId + ", ln_count="
                + count + ", ln_remove=" + remove + ", ln_type=" + type
                + ", ln_extra=" + extra + ", ln_trigger_time=" + triggerTime
                + ", ln_add_time=" + addTime + "]";
    }
}
