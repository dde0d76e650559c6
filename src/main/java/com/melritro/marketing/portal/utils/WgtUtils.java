/*
 * Keeps uni-app wgt packages installed and current. It asks a remote endpoint for the latest
 * version and compares it with the version in the installed manifest; when the remote one is newer
 * it downloads the package and either releases it through DCUniMPSDK or opens an APK install
 * screen. When the run directory has no manifest, it installs a cached download or falls back to a
 * copy of the bundled asset. The version check answers on the main thread, while the download
 * observer saves and installs on an io thread. Outcomes reach callers through WgtInstallCall and
 * IUniMPReleaseCallBack rather than return values.
 */
package com.melritro.marketing.portal.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melritro.marketing.lib_basic.bsae.GodApplication;
import com.melritro.marketing.lib_basic.utils.Constants;
import com.melritro.marketing.lib_basic.utils.ThreadManager;
import com.melritro.marketing.lib_upgrade.HttpManager;
import com.melritro.marketing.lib_upgrade.utils.FileUtils;
import com.melritro.marketing.portal.bean.api.VersionCheckApi;

import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.unimp.config.IUniMPReleaseCallBack;
import io.dcloud.feature.unimp.config.UniMPReleaseConfiguration;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class WgtUtils {


    /**
     * success() also covers "no update needed" and "version check failed", so the caller can go on
     * to open the installed app; error() is called only when a download, save or release fails.
     */
    public interface WgtInstallCall {
        void success();

        void error();
    }


    /**
     * remoteInfo must carry "checkUrl" and may carry "headers", an array of {key, value} objects;
     * a null remoteInfo returns at once without calling wgtInstallCall.
     */
    public static void checkWgtVersion(final String appID, final JSONObject remoteInfo, final DownloadProcess downloadProcess, final WgtInstallCall wgtInstallCall) {
        if (remoteInfo == null) {
            return;
        }
        String checkUrl = remoteInfo.getString("checkUrl");
        JSONArray headerList = remoteInfo.getJSONArray("headers");
        // The empty array is the default, so the request goes out with no extra headers when
        // "headers" is absent.
        HttpManager.Param[] headers = new HttpManager.Param[0];
        if (headerList != null) {
            headers = new HttpManager.Param[headerList.size()];
            for (int i = 0; i < headerList.size(); i++) {
                headers[i] = new HttpManager.Param(headerList.getJSONObject(i).getString("key"), headerList.getJSONObject(i).getString("value"));
            }
        }
        Observable.create(HttpManager.getObservableWithParams(checkUrl, "", "", headers))
                .subscribeOn(Schedulers.io())
                .map(new Function<Response, VersionCheckApi>() {
                    @Override
                    public VersionCheckApi apply(Response response) throws Exception {
                        ResponseBody responseBody = response.body();
                        if (response.isSuccessful()) {//正常
                            // The version sits under the body's "content" field; a missing field
                            // yields null, which is swapped for an empty object because an RxJava
                            // 2 map must not emit null.
                            VersionCheckApi versionResponse = JSONObject.parseObject(responseBody.string()).getObject("content", VersionCheckApi.class);
                            if (versionResponse == null) {
                                return new VersionCheckApi();
                            }
                            return versionResponse;
                        } else {
                            // A non-2xx response is not an error here: the empty VersionCheckApi
                            // has no version, so the subscriber takes the failed-check branch.
                            System.out.println("请求失败");
                            responseBody.close();
                            return new VersionCheckApi();
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<VersionCheckApi>() {
                    @Override
                    public void accept(VersionCheckApi versionResponse) throws Exception {
                        // 请求成功且版本号有效时进行版本比较，低于远端版本就进行更新
                        if (versionResponse != null && versionResponse.getVersion() != null) {
                            String remoteVersion = versionResponse.getVersion();
                            String localVersion = getVersion(GodApplication.getInstance(), appID);
                            // Example: local "1.0.1" against remote "1.1" gives -1, which starts a
                            // download; with no manifest installed, getVersion returns "0.0.0", so
                            // any non-zero remote version counts as newer.
                            int compareVersion = compareVersion(localVersion, remoteVersion);//rec <0 user< server ;>0 user> server; =0 equal

                            //版本比对，小于进行更新. 否则直接回调成功
                            if (compareVersion < 0) {
                                Toast.makeText(GodApplication.getInstance(), "检测到新版本, 正在更新", Toast.LENGTH_SHORT).show();
                                // wgtInstallCall is not answered here; the download observer
                                // answers it once the save and release finish.
                                downLoadFileAndInstall(appID, versionResponse.getUrl(), "wgt", downloadProcess, wgtInstallCall);
                            } else {
                                wgtInstallCall.success();
                            }

                        } else {
                            System.out.println("请求失败");
                            Toast.makeText(GodApplication.getInstance(), "检查最新版本失败, 请检查网络", Toast.LENGTH_SHORT).show();
                            // A failed check still reports success, so the caller proceeds with
                            // whatever version is already installed.
                            wgtInstallCall.success();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Request and parse failures land here and, like a failed check, answer
                        // success after the toast.
                        ThreadManager.mainThreadExecutor(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(GodApplication.getInstance(), "检查最新版本失败, 请检查网络", Toast.LENGTH_SHORT).show();
                                wgtInstallCall.success();
                            }
                        });
                    }
                });
    }


    /**
     * 下载并安装 WGT/APK
     *
     * @param appID
     * @param url
     * @param installType
     */
    public static void downLoadFileAndInstall(final String appID, String url, final String installType, DownloadProcess downloadProcess, final WgtInstallCall wgtInstallCall) {

        // downloadProcess is optional; start() runs before the request and finish() runs from the
        // observer's onError or onComplete.
        if (downloadProcess != null) {
            downloadProcess.start();
        }

        // observeOn(io) keeps the response saving and the install on a background thread.
        Observable<Response> responseObservable = Observable.create(HttpManager.getGetObservable(url));
        responseObservable
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(getWgtDownloadAndInstall(appID, installType, downloadProcess, wgtInstallCall));
    }


    /**
     * 初始化应用列表
     */
    public static void initWgtFromAssets(ArrayList<String> wgtList, IUniMPReleaseCallBack callBack) {
        // The apps are handled in list order and share one callBack, which gets one call per app
        // from either the already-installed path or the SDK release.
        for (int i = 0; i < wgtList.size(); i++) {
            checkAndReInstallWgtWithAppId(wgtList.get(i), callBack);
            System.out.println("初始化完成!!!");
        }
    }


    /**
     * 判断并安装APP
     *
     * @param appId
     * @return 安装是否成功
     */
    public static boolean checkAndReInstallWgtWithAppId(String appId, IUniMPReleaseCallBack callBack) {

        // A www/manifest.json in the SDK run path means the app was already released; callBack
        // then gets code 1 synchronously, the same code a successful release reports.
        boolean installed = checkRunPathHasWgt(appId);
        if (installed) {
            callBack.onCallBack(1, '1');
            return true;
        }

        // A downloaded update (saved under this name in the cache root by the download observer)
        // is preferred over the bundled asset apps/<appId>.wgt.
        String cacheLatestDownloadWgtPath = Constants.get_Uni_WGT_Cache_PATH(GodApplication.getInstance()) + "/" + appId + ".wgt";
        String wgtPath = "";
        File wgtFile = new File(cacheLatestDownloadWgtPath);

        if (wgtFile.exists()) { //option 1 成功获取最新的wgt

            wgtPath = cacheLatestDownloadWgtPath;

        } else { //option 2 不存在缓存最新包则从从A包中获取

            String assetsPath = "apps/" + appId + ".wgt";
            // The asset helper returns an empty string when copying fails, and that value is
            // passed to the release as is.
            wgtPath = readDataFromAssetsWithBackupAssets(assetsPath, appId + ".wgt");
        }

        UniMPReleaseConfiguration uniMPReleaseConfiguration = new UniMPReleaseConfiguration();
        uniMPReleaseConfiguration.wgtPath = wgtPath;
        DCUniMPSDK.getInstance().releaseWgtToRunPath(appId, uniMPReleaseConfiguration, callBack);

        // The result is always true; the real outcome arrives through callBack.
        return true;
    }


    /**
     * 重新加载应用包
     *
     * @param appId
     */
    public static void reloadingReInstallWgtWithAppId(String appId, IUniMPReleaseCallBack callBack) {

        // Same source choice as checkAndReInstallWgtWithAppId, but with no manifest check, so an
        // installed app is released again from the cache or the asset.
        String cacheLatestDownloadWgtPath = Constants.get_Uni_WGT_Cache_PATH(GodApplication.getInstance()) + "/" + appId + ".wgt";
        String wgtPath = "";
        File wgtFile = new File(cacheLatestDownloadWgtPath);

        if (wgtFile.exists()) { //option 1 成功获取最新的wgt
            wgtPath = cacheLatestDownloadWgtPath;
        } else { //option 2 不存在缓存最新包则从从A包中获取
            String assetsPath = "apps/" + appId + ".wgt";
            wgtPath = readDataFromAssetsWithBackupAssets(assetsPath, appId + ".wgt");
        }

        UniMPReleaseConfiguration uniMPReleaseConfiguration = new UniMPReleaseConfiguration();
        uniMPReleaseConfiguration.wgtPath = wgtPath;
        DCUniMPSDK.getInstance().releaseWgtToRunPath(appId, uniMPReleaseConfiguration, callBack);
    }


    /**
     * 检查运行空间是否完成初始化
     *
     * @param appId
     * @return 运行目录下是否存在 manifest.json
     */
    private static boolean checkRunPathHasWgt(String appId) {

        // A "/" separates the SDK base path from appId, giving <base>/<appId>/www/manifest.json.
        File manifest = new File(DCUniMPSDK.getInstance().getAppBasePath(GodApplication
                .getInstance()) + "/" + appId + "/www/manifest.json");
        return manifest.exists();
    }


    /**
     * 从WGT_Assets文件夹中读取指定应用wgt文件到 WGT_Cache_PATH
     *
     * @param assetsWgtPath  文件assets路径
     * @param assetsWgtName  应用id名称.wgt
     * @return assetsWgtPath 读取到wgt的路径 为空则读取失败
     */

    private static String readDataFromAssetsWithBackupAssets(String assetsWgtPath, String assetsWgtName) {
        InputStream inputStream = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        // Asset copies go into an "assets" subfolder, so the cached-download check, which looks in
        // the cache root, never takes an asset copy for a downloaded update.
        File dir = new File(Constants.get_Uni_WGT_Cache_PATH(GodApplication.getInstance()) + "/assets");
        Log.e("", "readDataFromAssets: dir = " + dir.getAbsolutePath());

        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            inputStream = GodApplication.getInstance().getAssets().open(assetsWgtPath);
            File file = new File(dir, assetsWgtName);
            // Any earlier copy is deleted and rewritten on every call, so the copy always matches
            // the bundled package.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            byte[] buf = new byte[1024];
            int len;
            // Copies in 1 KB chunks until read returns -1 at end of stream.
            while ((len = inputStream.read(buf)) > 0) {
                bos.write(buf, 0, len);
            }
            inputStream.close();
            bos.close();
            fos.close();
            return dir + "/" + assetsWgtName;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (bos != null) {
                    bos.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after an IOException, signalling failure with an empty path.
        return "";
    }


    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    public static String getVersion(Context context, String AppID) {
        JSONObject jsonObject = getManifest(context, AppID);
        if (jsonObject == null) {
            // A missing manifest reports "0.0.0", which any real remote version exceeds, so an
            // uninstalled app is always updated.
            return "0.0.0";
        }
        //some app version is "1.0.1" or "1.1"  for wgt.version is Object
        String versionName = jsonObject.getString("versionName");
        // A "versionName" string is preferred; otherwise the version is read from the nested
        // object "version"."name".
        if (versionName != null) {
            return versionName;
        }
        return jsonObject.getJSONObject("version").getString("name");
    }

    /**
     * @return 返回本地ManifestJason
     */


    public static JSONObject getManifest(Context context, String AppID) {
        // Returns null when no manifest exists for the app, which getVersion turns into "0.0.0".
        File file =
                new File(DCUniMPSDK.getInstance().getAppBasePath(context) + AppID + "/www/manifest.json");
        if (!file.exists()) {
            return null;
        }
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Reader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(file), "Utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Reads one UTF-8 character at a time, appending each until read returns -1.
        int ch = 0;
        StringBuffer sb = new StringBuffer();
        while (true) {
            try {
                if ((ch = reader.read()) == -1) break;
            } catch (IOException e) {
                e.printStackTrace();
            }
            sb.append((char) ch);
        }
        try {
            fileReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String jsonStr = sb.toString();
        return JSONObject.parseObject(jsonStr);
    }


    /**
     * 下载并保存安装包，并进行安装工作 installType 用于区分原生包或者WGT包 -- wgt or native
     *
     * @param appID
     * @param installType
     * @return
     */
    public static DisposableObserver<Response> getWgtDownloadAndInstall(final String appID, final String installType, final DownloadProcess downloadProcess, final WgtInstallCall wgtInstallCall) {
        // The file name is chosen by "wgt" (any other type saves <appID>.apk), while the install
        // branch below is chosen by "native"; for example "wgt" saves app.wgt and releases it as a
        // wgt.
        final String installFileName = ("wgt".equals(installType) ? appID + ".wgt" : appID + ".apk");


        DisposableObserver<Response> disposableObserver = new DisposableObserver<Response>() {
            @Override
            public void onNext(Response response) {
                Log.i("YYY", "getWgtDownloadAndInstall  response=" + response);
                // The body is written to the wgt cache root under installFileName, the very path
                // the install methods check first next time.
                FileUtils.saveFileToSDCard(response.body(), new FileUtils.ProgressUpdate() {
                    @Override
                    public void onProgressUpdate(final Long values, final Long target) {
                        ThreadManager.mainThreadExecutor(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }

                    @Override
                    public void onProgressUpdateFail(String msg) {
                        // A save failure reports error; the progress indicator is still closed by
                        // onComplete or onError.
                        wgtInstallCall.error();
                    }

                    @Override
                    public void onProgressFinished(File file) {

                        if (installType.equals("native")) { // 安装原生包
                            Intent intentUpdate = new Intent(Intent.ACTION_VIEW);
                            intentUpdate.setClassName(GodApplication.getInstance().getPackageName(), "io.dcloud.PandoraEntryActivity");
                            // NEW_TASK is required because the activity is started from the
                            // application context, not from an Activity.
                            intentUpdate.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                /*Android 7.0 及以上通过 FileProvider 提供文件 Uri*/
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                Uri apkUriN = FileProvider.getUriForFile(GodApplication.getInstance(),
                                        GodApplication.getInstance().getApplicationContext().getPackageName() + ".FileProvider", file);
                                intentUpdate.addCategory("android.intent.category.DEFAULT");
                                intentUpdate.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intentUpdate.setDataAndType(apkUriN, "application/vnd.android.package-archive");
                            } else {
                                Uri apkUri = Uri.fromFile(file);
                                intentUpdate.setDataAndType(apkUri, "application/vnd.android.package-archive");
                            }
                            GodApplication.getInstance().startActivity(intentUpdate);
                        } else { // 安装WGT包
                            UniMPReleaseConfiguration uniMPReleaseConfiguration = new UniMPReleaseConfiguration();
                            uniMPReleaseConfiguration.wgtPath = file.getAbsolutePath();
                            // The release callback may arrive off the main thread, so the toast is
                            // posted; it shows whatever the code is.
                            DCUniMPSDK.getInstance().releaseWgtToRunPath(appID, uniMPReleaseConfiguration, new IUniMPReleaseCallBack() {
                                @Override
                                public void onCallBack(int code, Object o) {
                                    ThreadManager.mainThreadExecutor(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(GodApplication.getInstance(), "更新完成", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    System.out.println("初始化 " + appID + "/地址: " + file.getAbsolutePath() + " code: " + code + ", " + o.toString());

                                    // Code 1 is the SDK's success code and the only one reported
                                    // as success.
                                    if (code == 1) {
                                        wgtInstallCall.success();
                                    } else {
                                        wgtInstallCall.error();
                                    }

                                }
                            });
                            System.out.println("初始化完成!!!");
                        }
                    }
                }, Constants.get_Uni_WGT_Cache_PATH(GodApplication.getInstance()), installFileName);
            }

            @Override
            public void onError(Throwable e) {
                // Stops the progress indicator before reporting the failure.
                if (downloadProcess != null) {
                    downloadProcess.finish();
                }
                wgtInstallCall.error();
            }

            @Override
            public void onComplete() {
                if (downloadProcess != null) {
                    downloadProcess.finish();
                }
            }
        };


        return disposableObserver;
    }

    /**
     * start() marks the beginning of a download and finish() its end, success or failure.
     */
    public interface DownloadProcess {
        void start();

        void finish();
    }


    /**
     * 比较版本号的大小,前者大则返回一个正数,后者大返回一个负数,相等则返回0
     */
    public static int compareVersion(String version1, String version2) {
        // A null version counts as "0".
        version1 = version1 == null ? "0" : version1;
        version2 = version2 == null ? "0" : version2;

        // Segments are split on a literal dot and the shorter list is padded with "0", so "1.1"
        // equals "1.1.0" and "1.2" is lower than "1.10" (2 < 10, a numeric rather than textual
        // comparison).
        ArrayList<String> v1 = new ArrayList<>(Arrays.asList(version1.split("\\.")));
        ArrayList<String> v2 = new ArrayList<>(Arrays.asList(version2.split("\\.")));
        final int len = Math.max(v1.size(), v2.size());
        while (v1.size() < len) v1.add("0");
        while (v2.size() < len) v2.add("0");
        for (int i = 0; i < len; i++) {
            // A non-numeric segment such as "0-beta" throws NumberFormatException.
            int num1 = Integer.parseInt(v1.get(i));
            int num2 = Integer.parseInt(v2.get(i));

            if (num1 > num2) {
                return 1;
            }
            if (num1 < num2) {
                return -1;
            }
        }
        return 0;
    }

}
