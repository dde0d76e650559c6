/*
 * Zips the top-level files of a log, photo or caller-given directory into a timestamped archive
 * and reports its path to a uni-app callback, and separately decompresses a string payload with
 * ZipUtils.gunzip and returns it parsed as JSON. Zipping failures come back as the sentinel
 * strings below instead of exceptions, and getZip turns any result that is not an existing file
 * into code -1. Work runs on the io scheduler, and unzip delivers its result on the main thread.
 */
package com.melritro.marketing.portal.utils;

import com.alibaba.fastjson.JSONObject;
import com.melritro.marketing.lib_basic.bsae.GodApplication;
import com.melritro.marketing.lib_basic.utils.Constants;
import com.melritro.marketing.lib_upgrade.utils.FileUtils;
import com.melritro.marketing.portal.module.NativeModule;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ZipFileUtils {

    /**
     * Sentinels returned in place of a zip path; none of them names a file.
     */
    public static String FILE_NOT_FOUND_ERROR = "FILE_NOT_FOUND_ERROR";
    public static String FILE_ZIP_IO_ERROR = "FILE_ZIP_IO_ERROR";
    public static String FILE_NONE_ZIP = "FILE_NONE_ZIP";

    /**
     * Any zipType other than LOG or PHOTO keeps the caller's directory, as TYPE_ZIP_OTHER does.
     */
    public static int TYPE_ZIP_LOG = 0;
    public static int TYPE_ZIP_PHOTO = 1;
    public static int TYPE_ZIP_OTHER = 2;


    /**
     *
     * @param zipType 为 TYPE_ZIP_PHOTO 自动获取图片; 当为TYPE_ZIP_Other的时候使用custom位置
     * @param path  为要进行压缩的文件夹地址
     * @param userName  用户名称
     * @param callback
     */

    public static void getZip(final int zipType, final String path, final String userName, final UniJSCallback callback){
        // subscribeOn(main) only affects the just() emission; observeOn(io) moves both the zipping
        // and the callbacks onto an io thread, so the callback does not run on the main thread.
        Observable.just(userName)
                .observeOn(Schedulers.io())
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String userName) throws Exception {
                        return createLogZipFile(zipType,path,userName);
                    }
                }).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String zipPath) throws Exception {
                        JSONObject data = new JSONObject();
                        data.put("zipPath",zipPath);
                        // a sentinel such as FILE_NONE_ZIP or FILE_ZIP_IO_ERROR names no zip file: it answers -1
                        NativeModule.uniAppCallback(new File(zipPath).isFile() ? 0 : -1,data,"",callback);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        NativeModule.uniAppCallback(-1,"","",callback);
                    }
                });

    }

    /**
     * map runs on io and the callback on the main thread; success answers code 0 with the parsed
     * JSON under "data", and a failure answers the map built by BuildErrorResultUtils.
     */
    public static void unzip(String base64Str, final JSCallback callback) {
        Observable.just(base64Str).map(new Function<String, JSONObject>() {
            @Override
            public JSONObject apply(String data) throws Exception {
                //解压返回Data数据
                String unGzip = ZipUtils.gunzip(data.replaceAll("\"", ""));
                // 使用fastjson把数据转换成JsonObject格式
                JSONObject jsonObjectZip = JSONObject.parseObject(unGzip);
                return jsonObjectZip;
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new DisposableObserver<JSONObject>() {
            @Override
            public void onNext(JSONObject jsonObjectZip) {
                JSONObject returnData = new JSONObject();
                returnData.put("data", jsonObjectZip);
                returnData.put("code", 0);
                returnData.put("msg", "数据解压成功");
                callback.invoke(returnData);
            }

            @Override
            public void onError(Throwable e) {
                JSONObject returnData = new JSONObject();
                returnData = BuildErrorResultUtils.buildErrorResult(new Exception(e.getMessage()), returnData);
                callback.invoke(returnData);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * 压缩日志文件
     */
    public static String createLogZipFile(int zipType, String dir, String userName) {

        List<File> list = new ArrayList<>();
        // LOG and PHOTO replace dir with their fixed Constants paths; other types keep the
        // argument.
        if(zipType == TYPE_ZIP_LOG){
            dir = Constants.get_LOG_PATH(GodApplication.getInstance());
        }else if(zipType == TYPE_ZIP_PHOTO){
            dir = Constants.get_PHOTO_PATH(GodApplication.getInstance());
        }

        File logFilePath = new File(dir);
        // Only the entries directly inside dir are listed; a missing, non-directory or empty dir
        // yields FILE_NONE_ZIP.
        if (logFilePath.exists() && logFilePath.isDirectory()) {
            File[] fs = logFilePath.listFiles();
            if (fs != null) {
                list.addAll(Arrays.asList(fs));
            }
        }

        if (list.size() > 0) {
            return zipListFile(zipType, dir, list, userName);
        } else {
            return FILE_NONE_ZIP;
        }
    }


    public static String zipListFile(int zipType,String dir, List<File> list, String userName) {

        if(zipType == TYPE_ZIP_LOG){
            dir = Constants.get_LOG_ZIP_FILE_PATH(GodApplication.getInstance());
        }else if(zipType == TYPE_ZIP_PHOTO){
            dir = Constants.get_PHOTO_ZIP_FILE_PATH(GodApplication.getInstance());
        }else{
            // The "zip" suffix is appended with no separator, so "/data/x/" becomes "/data/x/zip"
            // and "/data/x" becomes "/data/xzip".
            dir += "zip";
        }

        File zipFileDir = new File(dir);
        if (zipFileDir.exists()) {
            // The output directory is wiped on each call, so only the newest archive is kept.
            FileUtils.delete(zipFileDir);
        }
        zipFileDir.mkdirs();

        String dateTime = Constants.format13.format(new Date());
        // The name is u_<time>_<userName>.zip, with the time formatted by Constants.format13.
        String filename = "u_" + dateTime+"_"+userName+ ".zip";

        File zipFile = new File(dir + "/" + filename);
        if (zipFile.exists()) {
            zipFile.delete();
        }
        // A null list returns FILE_NOT_FOUND_ERROR; createLogZipFile always passes a non-empty
        // list.
        if (list != null) {
            try {
                ZipUtils.zipFiles(list, zipFile);
            } catch (IOException e) {
                e.printStackTrace();
                return FILE_ZIP_IO_ERROR;
            }
        } else {
            return FILE_NOT_FOUND_ERROR;
        }
        return zipFile.getAbsolutePath();
    }
}
