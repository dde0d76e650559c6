/*
 * Tests WgtUtils, which checks, downloads, releases and compares mini-program package versions,
 * against a local HttpServer and Robolectric's application. The test class is itself both the
 * install callback and the download-progress callback, recording every call in calls; await polls
 * that list while idling the main looper. The static helpers wgt, serve and answer build packages
 * and serve them, and NativeModuleTest reuses them. serve clears requests, so only the latest
 * server's requests are kept.
 */
package com.melritro.marketing.portal.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.melritro.marketing.portal.module.H5Module;
import com.sun.net.httpserver.HttpServer;

import io.dcloud.feature.sdk.DCUniMPSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class WgtUtilsTest implements WgtUtils.WgtInstallCall, WgtUtils.DownloadProcess {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * CopyOnWriteArrayList lets other threads add while the test reads.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    @Override
    public void success() {
        calls.add("success");
    }

    @Override
    public void error() {
        calls.add("error");
    }

    @Override
    public void start() {
        calls.add("start");
    }

    @Override
    public void finish() {
        calls.add("finish");
    }

    /** A wgt: a zip holding the given manifest.json. */
    public static byte[] wgt(String manifest) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("manifest.json"));
            zip.write(manifest.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /** Requests to the last server made by serve: method, path and the X-App header. */
    public static final List<String> requests = new CopyOnWriteArrayList<>();

    /** A server on this machine answering body, with the given header pairs, at path. */
    public static HttpServer serve(String path, byte[] body, String... headers) throws IOException {
        // Port 0 lets the system pick a free port; callers read it back through getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        requests.clear();
        answer(server, path, body, headers);
        server.start();
        return server;
    }

    public static void answer(HttpServer server, String path, byte[] body, String... headers) {
        server.createContext(path, exchange -> {
            // Each request is logged as method, URI and the X-App header, or null when the header
            // is absent.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("X-App"));
            // headers alternate name and value; an odd count throws on the last name.
            for (int i = 0; i < headers.length; i += 2) {
                exchange.getResponseHeaders().add(headers[i], headers[i + 1]);
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    private void await(int n) throws InterruptedException {
        for (int i = 0; i < 1000 && calls.size() < n; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if more than n calls arrived as well as fewer.
        assertEquals(n, calls.size());
    }

    @Test
    public void checkWgtVersionInstallsANewerVersionOnly() throws Exception {
        HttpServer server = serve("/app.wgt", wgt("{\"version\":{\"name\":\"1.3\",\"code\":\"13\"}}"));
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The check endpoint answers remote version 1.3 and the package URL on the same server.
        answer(server, "/check", ("{\"content\":{\"version\":\"1.3\",\"url\":\"" + base + "/app.wgt\"}}").getBytes(StandardCharsets.UTF_8));
        // headers is a list of key/value objects; only the check request carries X-App, as the
        // logged requests show.
        JSONObject remote = JSONObject.parseObject("{\"checkUrl\":\"" + base + "/check\",\"headers\":[{\"key\":\"X-App\",\"value\":\"__UNI__V\"}]}");

        WgtUtils.checkWgtVersion("__UNI__V", remote, null, this);
        await(1);
        assertEquals("1.3", WgtUtils.getVersion(app, "__UNI__V"));
        assertEquals(Arrays.asList("GET /check __UNI__V", "GET /app.wgt null"), requests);
        // 1.3 is installed now: an equal version answers success without a download
        WgtUtils.checkWgtVersion("__UNI__V", remote, null, this);
        await(2);
        assertEquals(Arrays.asList("success", "success"), calls);
        // The third request is the second check; no second download follows.
        assertEquals(3, requests.size());
        server.stop(0);
    }

    @Test
    public void aNativePackageIsDownloadedAndHandedToTheInstaller() throws Exception {
        HttpServer server = serve("/app.apk", "apk".getBytes(StandardCharsets.UTF_8));
        // checkActivities(true) makes startActivity throw unless a matching activity is declared,
        // so the install intent must resolve.
        shadowOf(app).checkActivities(true);

        WgtUtils.downLoadFileAndInstall("__UNI__N", "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk", "native", this, this);
        // start and finish are the download callbacks; neither success nor error is called.
        await(2);
        Intent install = shadowOf(app).getNextStartedActivity();
        // The package is saved as the app id plus .apk and offered through the FileProvider.
        assertEquals("content://com.melritro.marketing.assistant.FileProvider/external_files/Documents/melritro/wgt/__UNI__N.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("io.dcloud.PandoraEntryActivity", app.getPackageManager().resolveActivity(install, 0).activityInfo.name);
        assertEquals(Arrays.asList("start", "finish"), calls);
        server.stop(0);
    }

    @Test
    public void wgtFromAssetsIsReleasedOnceAndReloaded() throws Exception {
        List<Integer> codes = new ArrayList<>();

        // The assets hold __UNI__BEEB41C, which is released at version 1.0.0.
        WgtUtils.initWgtFromAssets(new ArrayList<>(Arrays.asList("__UNI__BEEB41C")), (code, o) -> codes.add(code));
        assertEquals("1.0.0", H5Module.newInstance(null).getVersionName("__UNI__BEEB41C"));
        File manifest = new File(DCUniMPSDK.getInstance().getAppBasePath(app) + "__UNI__BEEB41C/www/manifest.json");
        Files.write(manifest.toPath(), "{\"versionName\":\"edited\"}".getBytes(StandardCharsets.UTF_8));
        // released already: left as it is
        WgtUtils.checkAndReInstallWgtWithAppId("__UNI__BEEB41C", (code, o) -> codes.add(code));
        assertEquals("edited", WgtUtils.getVersion(app, "__UNI__BEEB41C"));
        // Reloading releases from the assets again, overwriting the edited manifest.
        WgtUtils.reloadingReInstallWgtWithAppId("__UNI__BEEB41C", (code, o) -> codes.add(code));
        assertEquals("1.0.0", WgtUtils.getVersion(app, "__UNI__BEEB41C"));
        // Each of the three calls reports code 1.
        assertEquals(Arrays.asList(1, 1, 1), codes);
    }

    @Test
    public void versionsOfReleasedManifestsAndUnevenComparisons() throws Exception {
        assertEquals("0.0.0", WgtUtils.getVersion(app, "__UNI__NONE"));
        // Missing parts count as zero, parts compare as numbers (10 > 9), and null is older than
        // any version.
        assertEquals(0, WgtUtils.compareVersion("1.2", "1.2.0"));
        assertEquals(-1, WgtUtils.compareVersion("1.2", "1.2.1"));
        assertEquals(1, WgtUtils.compareVersion("1.10", "1.9.9"));
        assertEquals(-1, WgtUtils.compareVersion(null, "0.1"));
    }
}
