/*
 * Runs PushUtils against Robolectric's Android and a local HTTP server. It covers settings
 * fallback, message processing and acknowledgement, event reports, byte-limited downloads, image
 * saving for HTML messages, packet building and the freeze timer. Each test starts with reset
 * preferences, cleared static EVENTS and PACKETS lists, and its own echo server on a free loopback
 * port, stopped in tearDown. The echo answers each path with that path's own bytes, so every
 * assertion on downloaded data can predict the exact body.
 */
package cn.jiguang.privates.push.cache;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.jiguang.privates.core.api.JCorePrivatesApi;
import cn.jiguang.privates.push.ImageStorage;
import cn.jiguang.privates.push.RawPushData;
import cn.jiguang.privates.push.api.JPushPrivatesApi;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushUtilsTest {

    /**
     * The sender key in each well-formed message; a message under another key is dropped.
     */
    private static final String APP_KEY = "a14567fbf26d1c83e05d7d33";

    private Application app;
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // PushUtils keeps the first context's preferences for the process; each test has its own
        Field prefs = PushUtils.class.getDeclaredField("sharedPrefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
        // Both lists are static and shared across tests, so leftovers would shift the index-based
        // assertions.
        JCorePrivatesApi.EVENTS.clear();
        JCorePrivatesApi.PACKETS.clear();

        // Port 0 lets the system pick a free port, and base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", echo);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Answers each path with its own bytes; "/big" with 40000 bytes, "/short" with fewer than it promises. */
    private final HttpHandler echo = exchange -> {
        String path = exchange.getRequestURI().getPath();
        byte[] body = path.equals("/big") ? new byte[40000] : path.getBytes(UTF_8);
        // "/short" promises 100 bytes and sends 10; closing it short throws, and the server
        // then drops the connection
        exchange.sendResponseHeaders(200, path.equals("/short") ? 100 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body, 0, path.equals("/short") ? 10 : body.length);
        }
    };

    /** The echo over TLS on 127.0.0.1, with a key that keytool makes and that this JVM's https trusts. */
    private HttpsServer httpsEcho() throws Exception {
        File keys = new File(app.getCacheDir(), "loopback.p12");
        // keytool refuses to add an alias already in the store, so a keystore from an earlier run
        // is removed first.
        keys.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", keys.getPath(), "-storepass", "loopback", "-keyalg", "EC", "-alias", "loopback",
                "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1").redirectErrorStream(true).start();
        // Reading all output before waitFor keeps a full pipe from stalling keytool;
        // redirectErrorStream merges its errors into the same stream.
        keytool.getInputStream().readAllBytes();
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, "loopback".toCharArray());
        }
        KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        km.init(store, "loopback".toCharArray());
        TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store serves as trust store, so the client accepts the self-signed certificate
        // it holds.
        tm.init(store);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(km.getKeyManagers(), tm.getTrustManagers(), null);
        // This changes the default for the whole JVM; the test that calls this method restores the
        // previous factory.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", echo);
        https.start();
        return https;
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Lays out a message as app id, sender key and JSON on three lines; a bare package name
     * without the other lines is dropped in messagesDropped.
     */
    private String message(String appId, String senderId, String json) {
        return appId + "\n" + senderId + "\n" + json;
    }

    private List<Notification> notifications() {
        // Lists the notifications posted so far, read through Robolectric's shadow of
        // NotificationManager.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void settingsFallBackToOlderProfiles() {
        app.getSharedPreferences("cn.jpush.android.user.profile", 0).edit()
                .putInt("service_stoped", 1).putLong("geofence_interval", 900L)
                .putString("jpush_save_custom_builder7", "b7").commit();
        app.getSharedPreferences("cn.jpush.android.user.profile_64", 0).edit()
                .putInt("geofence_max_num", 20).putLong("geofence_interval", 600L).commit();

        assertTrue(PushUtils.isServiceStopped(app));
        // 600 from the _64 file wins over 900 from the older file, while values stored only in the
        // older file are still found.
        assertEquals(600L, PushUtils.getGeofenceInterval(app, 1L));
        assertEquals(20, PushUtils.getGeofenceMaxNum(app, 10));
        assertEquals("b7", PushUtils.getCustomBuilder(app, "7"));
        // Nothing is stored for this key in any file, so the default comes back.
        assertEquals(JPushPrivatesApi.DEFAULT_NOTIFICATION_NUM, PushUtils.getNotificationNum(app));

        // what was found is copied forward: the older files no longer count
        app.getSharedPreferences("cn.jpush.android.user.profile", 0).edit().clear().commit();
        app.getSharedPreferences("cn.jpush.android.user.profile_64", 0).edit().clear().commit();
        assertTrue(PushUtils.isServiceStopped(app));
        assertEquals(600L, PushUtils.getGeofenceInterval(app, 1L));
        assertEquals(20, PushUtils.getGeofenceMaxNum(app, 10));
        assertEquals("b7", PushUtils.getCustomBuilder(app, "7"));

        // Setters write the current store, and later reads return the new values, not the migrated
        // ones.
        PushUtils.setServiceStopped(app, 0);
        PushUtils.setNotificationNum(app, 3);
        assertFalse(PushUtils.isServiceStopped(app));
        assertEquals(3, PushUtils.getNotificationNum(app));
    }

    /**
     * A type 0 message is acknowledged and broadcast without a notification. Type 2 with
     * show_notification posts a notification and sends no broadcast. Type 20 broadcasts and posts
     * nothing even though it asks for a notification.
     */
    @Test
    public void processMessageDataAcksThenDelivers() throws Exception {
        String pkg = app.getPackageName();
        PushUtils.processMessageData(app, new RawPushData(77L, 0, 1001L,
                message(pkg, APP_KEY, "{\"message\":\"hi\",\"title\":\"T\",\"extras\":\"{}\"}")));

        // The first RawPushData argument, 77, comes back as the ack's rid; the ack body is
        // compared byte for byte.
        JCorePrivatesApi.Packet ack = JCorePrivatesApi.PACKETS.get(0);
        assertEquals("JPUSH", ack.sdk);
        assertEquals(4, ack.cmd);
        assertEquals(77L, ack.rid);
        assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0x03, (byte) 0xE9}, ack.body);

        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals(1, broadcasts.size());
        assertEquals("cn.jiguang.privates.intent.MESSAGE_RECEIVED", broadcasts.get(0).getAction());
        assertEquals("hi", broadcasts.get(0).getStringExtra("cn.jiguang.privates.MESSAGE"));
        // The numeric message id travels as a string extra, with 1001L becoming 1001.
        assertEquals("1001", broadcasts.get(0).getStringExtra("cn.jiguang.privates.MSG_ID"));
        assertEquals(APP_KEY, broadcasts.get(0).getStringExtra("cn.jiguang.privates.APPKEY"));
        // Delivery also sends an event whose result is 1018.
        assertEquals(1018, JCorePrivatesApi.EVENTS.get(0).content.getInt("result"));
        assertTrue(notifications().isEmpty());

        PushUtils.processMessageData(app, new RawPushData(78L, 2, 1002L,
                message(pkg, APP_KEY, "{\"message\":\"body\",\"title\":\"Title\",\"show_notification\":true}")));
        // The second message adds a second ack but no further broadcast.
        assertEquals(2, JCorePrivatesApi.PACKETS.size());
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        assertEquals(1, notifications().size());
        Notification shown = notifications().get(0);
        assertEquals("Title", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("body", shown.extras.getString(Notification.EXTRA_TEXT));

        // a custom-only message (type 20) carries the app key too
        PushUtils.processMessageData(app, new RawPushData(79L, 20, 1003L,
                message(pkg, APP_KEY, "{\"message\":\"custom\",\"msg_id\":\"1003\",\"show_notification\":true}")));
        // Index 1 because only the type 0 and type 20 messages broadcast.
        Intent custom = shadowOf(app).getBroadcastIntents().get(1);
        assertEquals("custom", custom.getStringExtra("cn.jiguang.privates.MESSAGE"));
        assertEquals(APP_KEY, custom.getStringExtra("cn.jiguang.privates.APPKEY"));
        // The count stays at the one notification from the type 2 message.
        assertEquals(1, notifications().size());
    }

    @Test
    public void reportsAreSent() throws Exception {
        PushUtils.reportActionResult("m1", 986, "late", app);
        // Events are recorded in call order, so index 0 is the own report and index 1 the
        // third-party one. The byte sdk type 3 reads back as int 3.
        PushUtils.reportThirdSdkActionResult("m2", "t2", (byte) 3, 1000, app);

        JCorePrivatesApi.Event own = JCorePrivatesApi.EVENTS.get(0);
        assertEquals("JPUSH", own.sdk);
        assertEquals(39, own.cmd);
        assertEquals("m1", own.content.getString("msg_id"));
        assertEquals(986, own.content.getInt("result"));
        assertEquals("late", own.content.getString("data"));
        assertEquals("msg_status", own.content.getString("type"));

        JSONObject third = JCorePrivatesApi.EVENTS.get(1).content;
        assertEquals("m2", third.getString("msg_id"));
        assertEquals("t2", third.getString("tmsg_id"));
        assertEquals(1000, third.getInt("result"));
        assertEquals(3, third.getInt("sdk_type"));
        assertEquals("third_msg_status", third.getString("type"));
    }

    @Test
    public void downloads() {
        // Each path echoes itself, so /a returns exactly its two bytes.
        assertArrayEquals("/a".getBytes(UTF_8), PushUtils.httpGet(base + "/a", 1, 200L));
        assertEquals("/b", PushUtils.httpSimpleGet(base + "/b", 1, 10L));
        assertArrayEquals("/icon".getBytes(UTF_8), PushUtils.getIconBytesWithRetry(base + "/icon", 1));
        // the caller's byte limit holds
        assertArrayEquals("/c".getBytes(UTF_8), PushUtils.httpGetWithRetry(base + "/c", 1, 200L, 2));
        // The last argument is the byte limit. /c is 2 bytes within a limit of 2, while /big's
        // 40000 bytes exceed 30000 and give null.
        assertNull(PushUtils.httpGetWithRetry(base + "/big", 1, 200L, 30000));
    }

    @Test
    public void loadHtmlImagesWritesIntoMessageFolder() throws Exception {
        ArrayList<String> images = new ArrayList<>(Arrays.asList("a.png", base + "/img/b.png"));
        // a.png is resolved against base/img/ and fetched as /img/a.png, while the absolute URL is
        // fetched as given. Both land in the message's folder under their last path segment.
        assertTrue(PushUtils.loadHtmlImages(images, app, base + "/img/", "m9", true));

        String dir = ImageStorage.getImageDir(app, "m9");
        assertArrayEquals("/img/a.png".getBytes(UTF_8), Files.readAllBytes(new File(dir, "a.png").toPath()));
        assertArrayEquals("/img/b.png".getBytes(UTF_8), Files.readAllBytes(new File(dir, "b.png").toPath()));

        // an absolute https URL is fetched as it is and saved under its last segment
        SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsServer https = httpsEcho();
        try {
            images = new ArrayList<>(Arrays.asList("https://127.0.0.1:" + https.getAddress().getPort() + "/img/c.png"));
            assertTrue(PushUtils.loadHtmlImages(images, app, base + "/img/", "m9", true));
            assertArrayEquals("/img/c.png".getBytes(UTF_8), Files.readAllBytes(new File(dir, "c.png").toPath()));
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(before);
            https.stop(0);
        }
    }

    @Test
    public void buildPacket() {
        // Type 0x0a puts the package name before the JSON, and type 1 sends the JSON alone; only
        // these two types are checked.
        assertArrayEquals("com.x{\"k\":1}".getBytes(UTF_8), PushUtils.buildPacket("com.x", 0x0a, "{\"k\":1}"));
        assertArrayEquals("{\"k\":1}".getBytes(UTF_8), PushUtils.buildPacket("com.x", 1, "{\"k\":1}"));
    }

    @Test
    public void freezeTime() throws Exception {
        assertFalse(PushUtils.isFreezeActive(app));
        // No freeze is set at first, and a negative end time does not start one.
        PushUtils.setFreezeEndTime(app, -5L);
        assertFalse(PushUtils.isFreezeActive(app));

        PushUtils.setFreezeEndTime(app, 60L);
        assertTrue(PushUtils.isFreezeActive(app));
        // A second check shows that reading does not clear an active freeze.
        assertTrue(PushUtils.isFreezeActive(app));

        PushUtils.setFreezeEndTime(app, 0L);
        // After a 5 ms pause, an end time of 0 counts as over.
        Thread.sleep(5L);
        assertFalse(PushUtils.isFreezeActive(app));
    }

    @Test
    public void messagesDropped() {
        String pkg = app.getPackageName();
        String json = "{\"message\":\"hi\"}";
        // Dropped in turn: a foreign app id, a different sender key, a body that is not JSON, and
        // a payload with no sender or JSON lines.
        PushUtils.processMessageData(app, new RawPushData(1L, 0, 2001L, message("other.app", APP_KEY, json)));
        PushUtils.processMessageData(app, new RawPushData(2L, 0, 2002L, message(pkg, "otherkey", json)));
        PushUtils.processMessageData(app, new RawPushData(3L, 0, 2003L, message(pkg, APP_KEY, "x")));
        PushUtils.processMessageData(app, new RawPushData(4L, 0, 2004L, pkg));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        PushUtils.processMessageData(app, new RawPushData(5L, 0, 2005L, message(pkg, APP_KEY, json)));
        // Same message id 2005 as the one before, so only the first is broadcast.
        PushUtils.processMessageData(app, new RawPushData(6L, 0, 2005L, message(pkg, APP_KEY, json)));
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        // every one was acknowledged
        assertEquals(6, JCorePrivatesApi.PACKETS.size());
    }

    @Test
    public void downloadsRefused() {
        String dir = ImageStorage.getImageDir(app, "m10");
        ArrayList<String> images = new ArrayList<>(Arrays.asList("../evil.png"));
        // A name containing .. would leave the message folder; the whole load returns false and
        // nothing is written above it.
        assertFalse(PushUtils.loadHtmlImages(images, app, base + "/img/", "m10", true));
        assertFalse(new File(dir, "../evil.png").exists());

        // The 40000-byte body is refused as an icon, as is a body cut short of its promised
        // length.
        assertNull(PushUtils.getIconBytesWithRetry(base + "/big", 1));
        assertNull(PushUtils.getIconBytesWithRetry(base + "/short", 1));
        // httpGet also returns null for the short body instead of the 10 bytes that did arrive.
        assertNull(PushUtils.httpGet(base + "/short", 1, 200L));
    }
}
