/*
 * Exposes native device features to uni-app pages. Each @UniJSMethod takes arguments from
 * JavaScript, hands the work to a helper (camera, zip, log, location, wgt install, brightness,
 * H5Module) and answers through its UniJSCallback, usually through uniAppCallback, which wraps
 * code, data and msg into one JSON object with code 0 for success and -1 for failure. Some methods
 * answer at once, while others pass the callback to a helper that answers later, for example after
 * a download finishes. The camera methods keep their manager in a field so that onActivityResult
 * can route the returned photo to the manager that started the capture.
 */
package com.melritro.marketing.portal.module;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.melritro.marketing.lib_basic.bsae.GodApplication;
import com.melritro.marketing.lib_basic.utils.Constants;
import com.melritro.marketing.lib_basic.utils.FileManager;
import com.melritro.marketing.lib_basic.utils.ThreadManager;
import com.melritro.marketing.lib_log.logger.CBLogger;
import com.melritro.marketing.lib_upgrade.HttpManager;
import com.melritro.marketing.lib_upgrade.utils.FileUtils;
import com.melritro.marketing.portal.LoadingActivity;
import com.melritro.marketing.portal.MainWebViewActivity;
import com.melritro.marketing.portal.bean.AppInfoBean;
import com.melritro.marketing.portal.module.media.CameraManager;
import com.melritro.marketing.portal.utils.ApplicationInfoUtils;
import com.melritro.marketing.portal.utils.BrightnessAdjustment;
import com.melritro.marketing.portal.utils.LocationUtils;
import com.melritro.marketing.portal.utils.WgtUtils;
import com.melritro.marketing.portal.utils.ZipFileUtils;
import com.snail.antifake.deviceid.AndroidDeviceIMEIUtil;
import com.snail.antifake.jni.EmulatorDetectUtil;
import com.snail.antifake.jni.PropertiesGet;
import com.ralnera.photos.uniapp.module.manager.CameraCustom2Manager;
import com.ralnera.photos.uniapp.module.manager.CameraCustomManager;

import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.unimp.config.IUniMPReleaseCallBack;
import io.dcloud.feature.unimp.config.UniMPReleaseConfiguration;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NativeModule extends UniModule {
    /**
     * onActivityResult compares requestCode with this value, and the custom camera managers also
     * report it as their resultCode.
     */
    public final static int RESQUEST_CODE_CARMAL = 11;  // 相机
    public final static int RESQUEST_CODE_FILE = 12;


    /**
     * Only one locator is kept: getLocation replaces it, and stopLocation and destroyLocation act
     * on whichever instance is current.
     */
    private LocationUtils mLocationUtils = new LocationUtils();
    /**
     * Set by takePhoto and used by onActivityResult when a capture returns RESULT_OK.
     */
    private CameraManager mCamera;

    /**
     * Only one of this field and mCameraCustom2Manager is non-null after a capture call, because
     * each capture method clears the other one.
     */
    private CameraCustomManager mCameraComp;

    private CameraCustom2Manager mCameraCustom2Manager;

    /**
     * 关闭小程序,并打开新的
     */
    @UniJSMethod(uiThread = true)
    public void restartUniMP(String appId,UniJSCallback callback){
        System.out.println("restartUniMP: "+appId);
        //关闭当前打开的小程序，打开新的小程序
        HashMap<String, String> params = new HashMap<>();
        params.put("appID", appId);
        // The loading activity is handed to the SDK as the task activity for the new mini-program.
        // The event below then tells MainWebViewActivity to do the restart with appID in its
        // params.
        Intent intent = new Intent(mUniSDKInstance.getContext(), LoadingActivity.class);
        DCUniMPSDK.getInstance().startActivityForUniMPTask(appId, intent);
        // The callback reports success as soon as the event is posted, without waiting for the new
        // mini-program to open.
        EventBus.getDefault().post(new MainWebViewActivity.MessageEvent("restartUniMP", params));
        //定义返回: code = -1失败，code = 0成功
        uniAppCallback(0,"","",callback);
    }


    /**
     * 关闭小程序
     * @param appID
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void closeUniMP(String appID, final UniJSCallback callback) {
        // If no open mini-program is cached under this appID, nothing is closed, but the page
        // still gets code 0.
        IUniMP mpObject = MainWebViewActivity.mUniMPCaches.get(appID);
        if(mpObject != null){
            mpObject.closeUniMP();
        }
        uniAppCallback(0,"","",callback);
    }

    /**
     * 获取文件对象信息
     *@param  path  小程序传过来的文件路径
     * @param day  小程序传过来的天数
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void getFileInfo(String path, int day,final UniJSCallback callback) {
        // FileManager also receives the callback, yet this method always answers with code 0 and
        // whatever JSON object it returned.
        JSONObject result = new FileManager().getFileInfo(path, day,callback);
        //定义返回: code = -1失败，code = 0成功
        uniAppCallback(0,result,"",callback);
    }


    // 获取图片存储目录
    @UniJSMethod(uiThread = true)
    public void getExternalFilesDir(String s,final UniJSCallback callback) {
        //定义返回: code = -1失败，code = 0成功
        String path =Constants.get_BASE_PICTURE_PATH(GodApplication.getInstance());
        // The path is sent back as a plain string in data, with no check that the directory
        // exists.
        uniAppCallback(0,path,"",callback);
    }


    /**
     * 拍照
     * @param photoName
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void takePhoto(String photoName, int quality,final UniJSCallback callback){
        // A new manager is made on every call and kept in mCamera so that onActivityResult can
        // hand the result to it. The manager answers the callback itself.
        mCamera = new CameraManager(mUniSDKInstance.getContext());
        mCamera.takePhoto(photoName,quality,callback);
    }

    //复用
    @UniJSMethod(uiThread = true)
    public void takePhotoComp(String photoName, int activiey, int quality,final UniJSCallback callback){
        mCameraComp = new CameraCustomManager(mWXSDKInstance.getContext());
        // Clearing the other manager makes onActivityResult send the next result to this one.
        mCameraCustom2Manager = null;
        Log.i("YYY","photoName==="+photoName+"  activiey="+activiey+"  quality="+quality);
        // An activiey of 0 takes the photo in an activity, and any other value, such as 1, uses a
        // fragment.
        if(activiey == 0){
            mCameraComp.takeActivityPhoto(photoName,quality,callback);
        }else {
            mCameraComp.takePhotoFragment(photoName,quality,callback);
        }

    }


    @UniJSMethod(uiThread = true)
    public void takePhoto2Comp(String photoName, int activiey, int quality,final UniJSCallback callback){
        Log.i("YYY","photoName==="+photoName+"  activiey="+activiey+"  quality="+quality);
        mCameraCustom2Manager = new CameraCustom2Manager(mWXSDKInstance.getContext());
        // This clears the first custom manager so that the check in onActivityResult, which looks
        // at mCameraComp first, reaches this manager.
        mCameraComp = null;
        if(activiey == 0){
            mCameraCustom2Manager.takeActivityPhoto(photoName,quality,callback);
        }else {
            mCameraCustom2Manager.takePhotoFragment(photoName,quality,callback);
        }

    }
    /**
     * 获取压缩zip base64
     *
     * @param userName 用户名
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void photoGetCompressedZipPath(String userName, final UniJSCallback callback) {
        // The photo type needs no path, so an empty one is passed. ZipFileUtils answers the
        // callback when the zip is ready.
        ZipFileUtils.getZip(ZipFileUtils.TYPE_ZIP_PHOTO, "", userName,callback);
    }


    /**
     * 根据天数 删除照片
     *
     * @param day 保留天数
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void photoDeleteFileByDay(int day, final UniJSCallback callback) {
        // A true result maps to code 0 and false to -1. The day argument is how many days of
        // photos to keep.
        boolean isSuccess = FileUtils.deleteDirectoryByDay((Constants.get_PHOTO_PATH(GodApplication.getInstance())), day);

        //定义返回: code = -1失败，code = 0成功
        uniAppCallback(isSuccess ?0:-1, "","",callback);
    }



    /**
     * 模拟器检测
     *
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void dialCheckSimulator(final UniJSCallback callback) {
        Log.i("YYY", "dialCheckSimulator====");
        // The emulator flag and the MAC address are both put into one object, so the page gets
        // both in a single reply.
        boolean isSimulator1 = EmulatorDetectUtil.isEmulatorFromAll(GodApplication.getInstance().getApplicationContext());
        String mMacAddress = AndroidDeviceIMEIUtil.getMacAddress(GodApplication.getInstance().getApplicationContext());

        JSONObject bean = new JSONObject();
        bean.put("simulator", isSimulator1);
        bean.put("MacAddress", mMacAddress);
        uniAppCallback(0, bean,"",callback);
    }

    /**
     * app list
     *
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void getApplicationInfo(final UniJSCallback callback) {
        List<AppInfoBean> mAppInfoBeanDataList = ApplicationInfoUtils.getApplicationInfoDataList();
        JSONObject jsonObject = new JSONObject();
        // The whole list goes under the key packageName, and the object is turned into a string,
        // so data reaches the page as JSON text, not as an object.
        jsonObject.put("packageName", mAppInfoBeanDataList);
        uniAppCallback(0, jsonObject.toJSONString(),"",callback);
    }

    /**
     * architecture
     *
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void architecture(final UniJSCallback callback) {
        //获取系统架构
        String architecture = PropertiesGet.getString("ro.product.cpu.abi");
        // The ABI string, for example arm64-v8a, is read from the system property named above and
        // returned under the key architecture.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("architecture", architecture);
        Log.d("NativeModule","获取系统架构=architecture=="+architecture);
        uniAppCallback(0, jsonObject,"",callback);
    }


    /**
     * setCrashCatchHandle  初始化信息
     *
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public static void initCrash(final UniJSCallback callback) {
        //仅仅为测试方法
        JSONObject returnData = new JSONObject();
        // This method answers with code 1 and fixed text instead of going through uniAppCallback,
        // so it does not follow the 0/-1 convention of the other methods.
        returnData.put("code", 1);
        returnData.put("data", "data");
        returnData.put("msg", "msg");
        callback.invoke(returnData);
    }


    /**
     * xlog 初始化日志
     *
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void logInit(final UniJSCallback callback) {

        try {
            // Log files go to the app's log directory. Any exception thrown while setting up turns
            // into code -1 instead of reaching the page.
            CBLogger.initXlog(mUniSDKInstance.getContext(), Constants.get_LOG_PATH(mUniSDKInstance.getContext()), true);
            //定义返回: code = -1失败，code = 0成功
            uniAppCallback(0,"","",callback);
        } catch (Exception e) {
            uniAppCallback(-1,"","",callback);
        }
    }


    /**
     * xlog 输出 debug 日志
     *
     * @param tag
     * @param msg
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void logD(String tag, String msg, final UniJSCallback callback) {
        // Each log method writes through CBLogger and then always answers code 0, since nothing
        // here reports whether the write worked.
        CBLogger.d(tag, msg);
        uniAppCallback(0,"","",callback);
    }


    /**
     * xlog 输出 info 日志
     *
     * @param tag
     * @param msg
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void logI(String tag, String msg, final UniJSCallback callback) {
        CBLogger.i(tag, msg);
        uniAppCallback(0,"","",callback);
    }


    /**
     * xlog 输出 warn 日志
     *
     * @param tag
     * @param msg
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void logW(String tag, String msg, final UniJSCallback callback) {
        CBLogger.w(tag, msg);
        uniAppCallback(0,"","",callback);
    }


    /**
     * xlog 输出 error 日志
     *
     * @param tag
     * @param msg
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void logE(String tag, String msg, final UniJSCallback callback) {
        CBLogger.e(tag, msg);
        uniAppCallback(0,"","",callback);
    }

    /**
     * 获取压缩zip base64
     *
     * @param userName 用户名
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void logGetCompressedZipPath(String userName, final UniJSCallback callback) {
        ZipFileUtils.getZip(ZipFileUtils.TYPE_ZIP_LOG, "", userName,callback);
    }

    /**
     * 根据天数 删除日志
     *
     * @param day 保留天数
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void logDeleteFileByDay(int day, final UniJSCallback callback) {
        // Logs older than the given number of days are removed from the same log directory that
        // logInit uses.
        CBLogger.deleteLogFolderByDay(day,(Constants.get_LOG_PATH(mUniSDKInstance.getContext())));
        uniAppCallback(0,"","",callback);
    }

    /**
     * 删除所有日志 逻辑
     *
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void logDeleteAllFiles(final UniJSCallback callback) {
        // Removes the whole log folder, and the reply is code 0 whatever the outcome.
        CBLogger.deleteLogFolder((Constants.get_LOG_PATH(mUniSDKInstance.getContext())));
        uniAppCallback(0,"","",callback);
    }




    /**
     * 解压zip
     * @param base64Str
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void unzip(String base64Str, final UniJSCallback callback) {
        // The base64 text goes straight to ZipFileUtils, which decodes it, unzips it and answers
        // the callback.
        ZipFileUtils.unzip(base64Str,callback);
    }


    /**
     * 获取压缩zip base64
     *
     * @param userName 用户名
     * @param path
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void utilsGetCompressedZipPath(String userName, String path, final UniJSCallback callback) {
        // Unlike the photo and log variants, this one zips the path chosen by the caller.
        ZipFileUtils.getZip(ZipFileUtils.TYPE_ZIP_OTHER, path, userName,callback);
    }

    /**
     * 设置WebView 的 key-value  对应的 value
     * @param data
     */
    @UniJSMethod(uiThread = true)
    public void setWebViewStorage(String data, final UniJSCallback callback) {
        // H5Module.newInstance must have run before this call, because getInstance returns the
        // module that newInstance stored.
        H5Module.getInstance().setWebViewStorage(data);
        uniAppCallback(0,"","",callback);
    }

    /**
     * 亮度调节
     * @param birghtessValue
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void brightnessAdjustment(int birghtessValue, final UniJSCallback callback) {
        // The SDK instance is passed so the helper can reach the current page, and the helper
        // answers the callback itself.
        BrightnessAdjustment.brightnessAdjustment(mUniSDKInstance,birghtessValue,callback);
    }


    /**
     * 获取当前亮度
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void brightnessAdjustmentRequest( final UniJSCallback callback) {
        BrightnessAdjustment.brightnessAdjustmentRequest(mUniSDKInstance,callback);
    }


    /**
     * 安装wgt，应用id为wgt文件名（去掉.wgt）
     * @param wgtPath
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void installWgt(String wgtPath, final UniJSCallback callback){
        UniMPReleaseConfiguration uniMPReleaseConfiguration = new UniMPReleaseConfiguration();
        uniMPReleaseConfiguration.wgtPath = wgtPath;
        // The app id is the file name without a trailing .wgt, so /data/apps/demo.wgt gives demo.
        // The match is case-sensitive, so demo.WGT stays as it is.
        String appId = new File(wgtPath).getName().replaceAll("\\.wgt$", "");
        // The SDK reports code 1 for success, which becomes 0. Any other code becomes -1, with the
        // SDK's object turned into text in msg.
        DCUniMPSDK.getInstance().releaseWgtToRunPath(appId, uniMPReleaseConfiguration, new IUniMPReleaseCallBack() {
            @Override
            public void onCallBack(int code, Object o) {
                //定义返回: code = -1失败，code = 0成功
                uniAppCallback(code == 1 ? 0 : -1, "", code == 1 ? "" : String.valueOf(o), callback);
            }
        });
    }

    /**
     * 下载 wgt 并安装
     * @param appID
     * @param url
     * @param installType
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void downLoadFileAndInstall(String appID,String url,String installType,final UniJSCallback callback){
        System.out.println("download>>> "+ appID+"/ url : "+url);
        // Both the download and the install run on IO threads, so the answers below are moved to
        // the main thread before the callback is invoked, the same thread the other methods run on
        // because they are marked uiThread = true.
        Observable
                .create(HttpManager.getGetObservable(url))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(WgtUtils.getWgtDownloadAndInstall(
                        appID,
                        installType,
                        new WgtUtils.DownloadProcess() {
                            // No progress is reported to the page. Only the success or error
                            // callback below gives a result.
                            @Override
                            public void start() {

                            }

                            @Override
                            public void finish() {

                            }
                        },
                        new WgtUtils.WgtInstallCall() {
                            @Override
                            public void success() {
                                // Posts the answer to the main thread, because success is called
                                // on the IO thread where the install ran.
                                ThreadManager.mainThreadExecutor(new Runnable() {
                                    @Override
                                    public void run() {
                                        //定义返回: code = -1失败，code = 0成功
                                        uniAppCallback(0,"","",callback);
                                    }
                                });
                            }

                            @Override
                            public void error() {
                                ThreadManager.mainThreadExecutor(new Runnable() {
                                    @Override
                                    public void run() {
                                        //定义返回: code = -1失败，code = 0成功
                                        uniAppCallback(-1,"","",callback);
                                    }
                                });
                            }
                        }
                ));
    }

    /**
     * 开启定位
     */
    @UniJSMethod(uiThread = true)
    public void getLocation(final UniJSCallback callback) {
        CBLogger.d("开始定位===getLocation========");
        if (mLocationUtils != null) {
            // The previous locator is destroyed before a new one starts, so updates from an
            // earlier request stop and only one locator is active.
            mLocationUtils.destroyLocation(callback);
        }

        mLocationUtils = new LocationUtils();
        mLocationUtils.startLocation(GodApplication.getInstance().getApplicationContext(),callback);
    }

    /**
     * 停止定位
     */
    @UniJSMethod(uiThread = true)
    public void stopLocation(final UniJSCallback callback) {
            // This stops the current locator but keeps it, so a later destroyLocation or
            // getLocation can still reach it.
            mLocationUtils.stopLocation(callback);
            uniAppCallback(0,"","",callback);
    }

    /**
     * 销毁定位
     */
    @UniJSMethod(uiThread = true)
    public void destroyLocation(final UniJSCallback callback) {
        mLocationUtils.destroyLocation(callback);
        uniAppCallback(0,"","",callback);
    }


    /**
     * 计算两个经纬度之间的距离（千米）
     * @param currentLongitude
     * @param currentLatitude
     * @param targetLongitude
     * @param targetLatitude
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void calculateLineDistance(double currentLongitude, double currentLatitude,double targetLongitude,double targetLatitude,UniJSCallback callback) {
        //参数：新的坐标--对比坐标---
        LatLng latLng2 = new LatLng(currentLatitude,currentLongitude);
        // LatLng takes latitude first, while the JavaScript arguments come longitude first, so
        // each pair is swapped here.
        LatLng latLng = new LatLng(targetLatitude,targetLongitude);
        float distance = AMapUtils.calculateLineDistance(latLng, latLng2);
        // AMap returns the distance in metres, so dividing by 1000 gives kilometres. For example,
        // 1500 m is sent back as the string 1.5.
        float qianmifload = distance/1000;
        uniAppCallback(0,String.valueOf(qianmifload),"",callback);
    }


    //处理拍照页面返回的结果
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("onActivityResult=开始压缩=uri===","data===="+(data!=null)+"  data="+data);

        // A RESULT_OK result goes to the CameraManager that takePhoto stored.
        if(requestCode == RESQUEST_CODE_CARMAL && resultCode == Activity.RESULT_OK){
            mCamera.dealActivityResult(requestCode,resultCode,data);
        }

        // The custom camera managers signal their result with resultCode set to the request code
        // 11, not with RESULT_OK.
        if(requestCode == RESQUEST_CODE_CARMAL && resultCode == RESQUEST_CODE_CARMAL){
            // only the manager of the latest takePhotoComp / takePhoto2Comp is kept
            if(mCameraComp != null){
                mCameraComp.dealActivityResult(requestCode,resultCode,data);
            }else if(mCameraCustom2Manager != null){
                mCameraCustom2Manager.dealActivityResult(requestCode,resultCode,data);
            }
        }


    }


    /**
     * 封装 uni.js 返回
     * @param code
     * @param data
     * @param msg
     * @param mJsCallback
     */
    public static void uniAppCallback( int code,JSONObject data,String msg,UniJSCallback mJsCallback){
        // Every reply has the same shape, {code, data, msg}. The three overloads differ only in
        // the type of data, and Java chooses one by the static type of the argument, so a literal
        // "" goes to the String version.
        JSONObject returnData = new JSONObject();
        returnData.put("code", code);
        returnData.put("data", data);
        returnData.put("msg", msg);
        mJsCallback.invoke(returnData);
    }


    /**
     * 封装 uni.js 返回
     * @param code
     * @param data
     * @param msg
     * @param mJsCallback
     */
    public static void uniAppCallback( int code,List<JSONObject> data,String msg,UniJSCallback mJsCallback){
        // Used when data is a list, so the page gets a JSON array in data.
        JSONObject returnData = new JSONObject();
        returnData.put("code", code);
        returnData.put("data", data);
        returnData.put("msg", msg);
        mJsCallback.invoke(returnData);
    }


    /**
     * 封装 uni.js 返回
     * @param code
     * @param data
     * @param msg
     * @param mJsCallback
     */
    public static void uniAppCallback( int code,String data,String msg,UniJSCallback mJsCallback){
        // Most methods call this version with empty data and msg, so a plain success reply is
        // {code: 0, data: "", msg: ""}.
        JSONObject returnData = new JSONObject();
        returnData.put("code", code);
        returnData.put("data", data);
        returnData.put("msg", msg);
        mJsCallback.invoke(returnData);
    }

}
