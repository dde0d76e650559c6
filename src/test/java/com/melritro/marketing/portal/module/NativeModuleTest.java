/*
 * Exercises many of NativeModule's page-facing calls under Robolectric: file info, wgt installs
 * and downloads, photo and log zips, device checks, portal WebView storage, brightness and
 * location. Each test builds the module as the uni host would, from the class registered as
 * "CRBR-NATIVE" with a fresh FragmentActivity as its context. Answers collect in an Answers list
 * that polls the main looper while background work finishes. Answers are read by their 1-based
 * order, so each test's calls must run in the order its assertions expect. AddressBook shadows
 * Geocoder through a static list that the location test fills.
 */
package com.melritro.marketing.portal.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.melritro.marketing.lib_basic.utils.Constants;
import com.melritro.marketing.portal.MainWebViewActivity;
import com.melritro.marketing.portal.R;
import com.melritro.marketing.portal.utils.BrightnessAdjustment;
import com.melritro.marketing.portal.utils.WgtUtils;
import com.melritro.marketing.portal.utils.WgtUtilsTest;
import com.sun.net.httpserver.HttpServer;
import com.taobao.weex.WXSDKEngine;

import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeModuleTest.AddressBook.class)
public class NativeModuleTest {

    /** Plays the device's geocoder: every lookup answers the address the test gives. */
    @Implements(android.location.Geocoder.class)
    public static class AddressBook {
        /**
         * Empty until the location test fills it, so any other lookup finds no address.
         */
        static List<Address> sAddresses = Collections.emptyList();

        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as present, so a caller that checks isPresent goes on to
            // getFromLocation.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The position and maxResults are ignored; every lookup gets the same list.
            return sAddresses;
        }
    }

    /** What the uni page hands in: it keeps every answer. */
    public static class Answers extends CopyOnWriteArrayList<JSONObject> implements UniJSCallback {
        @Override
        public void invoke(Object data) {
            // The cast makes any answer that isn't a JSONObject fail the test with
            // ClassCastException.
            add((JSONObject) data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            invoke(data);
        }

        /** Answer n (from 1), waiting for Rx work on other threads. */
        public JSONObject answer(int n) throws InterruptedException {
            // Polls up to 1000 times at 10 ms, about ten seconds, idling the main looper each
            // round so posted callbacks run; if fewer than n answers arrive, get(n - 1) throws
            // IndexOutOfBoundsException.
            for (int i = 0; i < 1000 && size() < n; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return get(n - 1);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /** The uni host's part: it creates the registered module with its screen as the context. */
    private NativeModule module() throws Exception {
        // setup() takes the screen through create, start and resume so it can serve as a live
        // context.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Creating it through WXSDKEngine also checks that the registration under "CRBR-NATIVE" is
        // in place.
        NativeModule module = (NativeModule) WXSDKEngine.getModuleClass("CRBR-NATIVE").newInstance();
        module.setSDKInstance(new AbsSDKInstance(host));
        return module;
    }

    /** Plays the device: location granted, GPS on, and its last fix here. */
    public static void giveFix(Application app, double latitude, double longitude) {
        // Permission is granted on the application, which the module's host screen shares.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /**
     * Writes text as UTF-8 and backdates the modification time by age milliseconds; for example 3
     * * 86400000 makes a file three days old for the delete-by-day checks.
     */
    private static File file(File dir, String name, String text, long age) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        file.setLastModified(System.currentTimeMillis() - age);
        return file;
    }

    private static List<String> entries(String zip) throws Exception {
        try (ZipFile file = new ZipFile(zip)) {
            // Sorted so assertions don't depend on entry order inside the zip.
            return file.stream().map(ZipEntry::getName).sorted().collect(Collectors.toList());
        }
    }

    @Test
    public void filesAnswerSizeAndPictureFolder() throws Exception {
        NativeModule module = module();
        Answers answers = new Answers();
        // Five bytes of text, so the size answered is 5.
        File photo = file(new File(Constants.get_PHOTO_PATH(app)), "a.jpg", "12345", 0);

        module.getFileInfo(photo.getPath(), 0, answers);
        module.getExternalFilesDir("", answers);
        module.initCrash(answers);

        assertEquals(5L, answers.answer(1).getJSONObject("data").getLongValue("size"));
        assertEquals(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath(), answers.answer(2).getString("data"));
        // initCrash answers code 1 with msg "msg", not the 0 the other calls use.
        assertEquals(1, answers.answer(3).getIntValue("code"));
        assertEquals("msg", answers.answer(3).getString("msg"));
    }

    @Test
    public void installWgtReleasesTheWgtUnderItsFileNameOrAnswersFailure() throws Exception {
        NativeModule module = module();
        Answers answers = new Answers();
        File wgt = new File(app.getCacheDir(), "__UNI__INST.wgt");
        Files.write(wgt.toPath(), WgtUtilsTest.wgt("{\"version\":{\"name\":\"2.1.0\",\"code\":210}}"));

        // The app id is taken from the file name __UNI__INST without .wgt, as the version lookup
        // by that id shows.
        module.installWgt(wgt.getPath(), answers);
        assertEquals(0, answers.answer(1).getIntValue("code"));
        assertEquals("2.1.0", WgtUtils.getVersion(app, "__UNI__INST"));

        // A missing file answers -1 with its path in msg and releases nothing, so its version
        // stays the "0.0.0" default.
        module.installWgt("/any/none.wgt", answers);
        assertEquals(-1, answers.answer(2).getIntValue("code"));
        assertTrue(answers.answer(2).getString("msg").contains("none.wgt"));
        assertEquals("0.0.0", WgtUtils.getVersion(app, "none"));
    }

    @Test
    public void photosAreZippedAndDeletedByDay() throws Exception {
        NativeModule module = module();
        Answers answers = new Answers();
        File photos = new File(Constants.get_PHOTO_PATH(app));
        // no photo folder yet
        module.photoGetCompressedZipPath("ann", answers);
        assertEquals("FILE_NONE_ZIP", answers.answer(1).getJSONObject("data").getString("zipPath"));
        // Three days old against a two-day cutoff, so only this file is deleted below while both
        // are zipped.
        File old = file(photos, "old.jpg", "old", 3 * 86400000L);
        File recent = file(photos, "new.jpg", "new", 0);

        module.photoGetCompressedZipPath("ann", answers);
        String zip = answers.answer(2).getJSONObject("data").getString("zipPath");
        // The zip goes under the photo zip folder, named u_ and so on, ending in _ann.zip from the
        // user argument.
        assertTrue(zip, zip.startsWith(Constants.get_PHOTO_ZIP_FILE_PATH(app) + "/u_") && zip.endsWith("_ann.zip"));
        assertEquals(Arrays.asList("new.jpg", "old.jpg"), entries(zip));

        module.photoDeleteFileByDay(2, answers);
        assertEquals(0, answers.answer(3).getIntValue("code"));
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }

    @Test
    public void deviceChecksAnswerEmulatorAppsAndArchitecture() throws Exception {
        NativeModule module = module();
        Answers answers = new Answers();
        // An emulator-style build fingerprint and a forced CPU ABI drive the simulator and
        // architecture answers.
        ShadowBuild.setFingerprint("generic/sdk_phone/generic:15/AP/1:userdebug/test-keys");
        ShadowSystemProperties.override("ro.product.cpu.abi", "arm64-v8a");

        module.dialCheckSimulator(answers);
        module.getApplicationInfo(answers);
        module.architecture(answers);

        JSONObject device = answers.answer(1).getJSONObject("data");
        assertTrue(device.getBooleanValue("simulator"));
        // The MAC address may be empty, or colon-separated pairs of lowercase hex.
        assertTrue(device.getString("MacAddress").matches("([0-9a-f]{2}(:[0-9a-f]{2})*)?"));
        // getApplicationInfo answers a JSON string whose packageName array starts with this app.
        JSONObject self = JSONObject.parseObject(answers.answer(2).getString("data")).getJSONArray("packageName").getJSONObject(0);
        assertEquals(app.getPackageName(), self.getString("packageName"));
        assertEquals("1.0.12", self.getString("versionName"));
        assertEquals(100012, self.getIntValue("versionCode"));
        assertEquals("arm64-v8a", answers.answer(3).getJSONObject("data").getString("architecture"));
    }

    @Test
    public void logsAreWrittenZippedAndDeleted() throws Exception {
        NativeModule module = module();
        Answers answers = new Answers();
        File logs = new File(Constants.get_LOG_PATH(app));

        module.logInit(answers);
        module.logD("T", "debug", answers);
        module.logI("T", "info", answers);
        module.logW("T", "warn", answers);
        module.logE("T", "error", answers);
        File[] written = logs.listFiles();
        assertEquals(1, written.length);
        String text = new String(Files.readAllBytes(written[0].toPath()), StandardCharsets.UTF_8);
        // (?s) lets .* cross lines, so only the order and the tail of each line are pinned, e.g. "
        // D/T: debug".
        assertTrue(text, text.matches("(?s).* D/T: debug\n.* I/T: info\n.* W/T: warn\n.* E/T: error\n"));

        module.logGetCompressedZipPath("ann", answers);
        // Answer 6 follows logInit and the four log calls.
        String zip = answers.answer(6).getJSONObject("data").getString("zipPath");
        assertTrue(zip, zip.startsWith(Constants.get_LOG_ZIP_FILE_PATH(app)));
        assertEquals(Collections.singletonList(written[0].getName()), entries(zip));

        // Five days old against a one-day cutoff, so it goes while today's log stays.
        File old = file(logs, "log_20200101.log", "old", 5 * 86400000L);
        module.logDeleteFileByDay(1, answers);
        assertFalse(old.exists());
        assertTrue(written[0].exists());
        module.logDeleteAllFiles(answers);
        // logDeleteAllFiles removes the log folder itself, not just its files.
        assertFalse(logs.exists());
        // Eight answers: init, four logs, the zip and two deletes.
        for (int i = 1; i <= 8; i++) {
            assertEquals(0, answers.answer(i).getIntValue("code"));
        }
    }

    @Test
    public void zipsAFolderAndUnzipsBase64Gzip() throws Exception {
        NativeModule module = module();
        Answers answers = new Answers();
        File folder = new File(app.getCacheDir(), "attach");
        // The folder holds only a subfolder with one file, so the zip shows a directory entry and
        // a nested file.
        file(new File(folder, "sub"), "b.txt", "b", 0);
        // getDir creates an empty folder, for which the zip answer is the FILE_NONE_ZIP marker.
        File empty = app.getDir("empty", 0);
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
            // A non-ASCII value checks that unzip decodes the gunzipped bytes as UTF-8.
            out.write("{\"user\":\"安\",\"n\":2}".getBytes(StandardCharsets.UTF_8));
        }

        module.utilsGetCompressedZipPath("ann", folder.getPath(), answers);
        String zip = answers.answer(1).getJSONObject("data").getString("zipPath");
        // The zip folder is the source path with "zip" appended and no separator.
        assertTrue(zip, zip.startsWith(folder.getPath() + "zip/u_"));
        assertEquals(Arrays.asList("sub/", "sub/b.txt"), entries(zip));
        module.utilsGetCompressedZipPath("ann", empty.getPath(), answers);
        assertEquals("FILE_NONE_ZIP", answers.answer(2).getJSONObject("data").getString("zipPath"));
        // the page may send the string still quoted
        module.unzip("\"" + Base64.encodeToString(gz.toByteArray(), Base64.NO_WRAP) + "\"", answers);
        JSONObject unzipped = answers.answer(3);
        assertEquals(0, unzipped.getIntValue("code"));
        assertEquals("安", unzipped.getJSONObject("data").getString("user"));
        // Text that isn't Base64 answers -1.
        module.unzip("@@not base64@@", answers);
        assertEquals(-1, answers.answer(4).getIntValue("code"));
    }

    @Test
    public void setWebViewStorageReachesThePortalPage() throws Exception {
        // The portal screen must be set up first, since the answer is carried to its WebView.
        MainWebViewActivity portal = Robolectric.buildActivity(MainWebViewActivity.class).setup().get();
        Answers answers = new Answers();

        module().setWebViewStorage("__UNI__A", answers);

        assertEquals(0, answers.answer(1).getIntValue("code"));
        // The app id travels as a javascript: URL calling javaCallJs with key setDefaultMP.
        assertEquals("javascript:javaCallJs({\"value\":\"__UNI__A\",\"key\":\"setDefaultMP\"})",
                shadowOf((WebView) portal.findViewById(R.id.webView)).getLastEvaluatedJavascript());
    }

    @Test
    public void brightnessIsSetAndItsGrantAskedFor() throws Exception {
        NativeModule module = module();
        Answers answers = new Answers();

        // Mode 1 sets manual mode at full 255; mode 0 below returns to automatic.
        module.brightnessAdjustment(1, answers);
        assertEquals(0, answers.answer(1).getIntValue("code"));
        assertEquals(255, answers.answer(1).getIntValue("data"));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        module.brightnessAdjustment(0, answers);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        // a window fraction is applied as it is
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // changeBrightness takes a window fraction from 0 to 1 and writes it to the screen's
        // window attributes.
        BrightnessAdjustment.changeBrightness(new AbsSDKInstance(screen), 0.2f);
        assertEquals(0.2f, screen.getWindow().getAttributes().screenBrightness, 0f);

        module.brightnessAdjustmentRequest(answers);
        assertNull(ShadowDialog.getLatestDialog());
        // Once AppOps reports write-settings as MODE_ERRORED, the request shows a dialog whose
        // positive button opens the write-settings screen.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        module.brightnessAdjustmentRequest(answers);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // the request answers the page nothing
        assertEquals(2, answers.size());
    }

    @Test
    public void downLoadFileAndInstallReleasesTheWgtOrAnswersFailure() throws Exception {
        NativeModule module = module();
        Answers answers = new Answers();
        // This manifest keeps versionName at the top level, unlike installWgt's version.name; both
        // are read as the version.
        HttpServer server = WgtUtilsTest.serve("/a.wgt", WgtUtilsTest.wgt("{\"versionName\":\"1.4.0\"}"));
        String url = "http://127.0.0.1:" + server.getAddress().getPort();

        module.downLoadFileAndInstall("__UNI__DL", url + "/a.wgt", "wgt", answers);
        assertEquals(0, answers.answer(1).getIntValue("code"));
        assertEquals("1.4.0", WgtUtils.getVersion(app, "__UNI__DL"));

        // nothing at that address
        module.downLoadFileAndInstall("__UNI__DL", url + "/none.wgt", "wgt", answers);
        assertEquals(-1, answers.answer(2).getIntValue("code"));
        // With the server stopped, the same address cannot connect.
        server.stop(0);
        module.downLoadFileAndInstall("__UNI__DL", url + "/a.wgt", "wgt", answers);
        assertEquals(-1, answers.answer(3).getIntValue("code"));
        // the download cannot be saved: its file name is taken by a folder
        new File(Constants.get_Uni_WGT_Cache_PATH(app), "__UNI__SAVE.wgt").mkdirs();
        server = WgtUtilsTest.serve("/a.wgt", WgtUtilsTest.wgt("{}"));
        module.downLoadFileAndInstall("__UNI__SAVE", "http://127.0.0.1:" + server.getAddress().getPort() + "/a.wgt", "wgt", answers);
        assertEquals(-1, answers.answer(4).getIntValue("code"));
        server.stop(0);
    }

    @Test
    public void locationAnswersFixAndAddressOrFailureAndDistance() throws Exception {
        NativeModule module = module();
        Answers answers = new Answers();
        module.getLocation(answers);
        // no permission yet
        assertEquals(-1, answers.answer(1).getIntValue("code"));
        assertEquals("定位失败", answers.answer(1).getString("msg"));

        giveFix(app, 31.2304, 121.4737);
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "上海市黄浦区人民大道");
        AddressBook.sAddresses = Collections.singletonList(address);

        module.getLocation(answers);
        JSONObject located = answers.answer(2);
        assertEquals(0, located.getIntValue("code"));
        // Longitude and latitude come straight from the last GPS location, and the address from
        // AddressBook's first entry.
        assertEquals(121.4737, located.getJSONObject("data").getDoubleValue("longitude"), 1e-9);
        assertEquals(31.2304, located.getJSONObject("data").getDoubleValue("latitude"), 1e-9);
        assertEquals("上海市黄浦区人民大道", located.getJSONObject("data").getString("address"));
        module.stopLocation(answers);
        module.destroyLocation(answers);
        assertEquals(0, answers.answer(3).getIntValue("code"));
        assertEquals(0, answers.answer(4).getIntValue("code"));

        // stopped and destroyed before any start
        NativeModule unstarted = module();
        unstarted.stopLocation(answers);
        unstarted.destroyLocation(answers);
        assertEquals(0, answers.answer(5).getIntValue("code"));
        assertEquals(0, answers.answer(6).getIntValue("code"));

        // one degree of latitude on the equator
        module.calculateLineDistance(0, 0, 0, 1, answers);
        // The answer is a numeric string in kilometres, checked to within a metre.
        assertEquals(110.574, Double.parseDouble(answers.answer(7).getString("data")), 0.001);
    }
}
