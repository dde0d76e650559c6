/*
 * Builds storage paths under the app-specific external directories and holds JSON key names, a
 * timestamp format and numeric status codes.
 */
package com.melritro.marketing.lib_basic.utils;

import android.content.Context;
import android.os.Environment;

import java.text.SimpleDateFormat;

public class Constants {

    // 拍照图片读写根目录
    public static String get_BASE_PICTURE_PATH(Context context) {
        // getExternalFilesDir returns null when external storage is unavailable, and these methods
        // then throw NullPointerException; the appended subfolders are never created here.
        return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
    }

    // 附件读写目录
    public static String get_attach_PATH(Context context){
        // This path is built on the cache directory, which the system may clear, unlike the files
        // directories that every other path here uses.
        return context.getExternalCacheDir().getAbsolutePath()+"/melritro/attach";
    }

    // uni-app js载入wgt包的目录
    public static String get_Uni_WGT_Cache_PATH(Context context){
        return context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath()+"/melritro/wgt";
    }

    // 日志读写目录
    public static String get_LOG_PATH(Context context) {
        // Unlike the other paths, this one ends with a slash.
        return context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath()+"/melritro/baseData/log/";
    }

    // 日志压缩目录
    public static String get_LOG_ZIP_FILE_PATH(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath()+"/melritro/zipFile";
    }

    // 图片压缩后导出目录
    public static String get_PHOTO_ZIP_FILE_PATH(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()+"/melritro/photoZip";
    }

    // 图片目录
    public static String get_PHOTO_PATH(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()+ "/melritro/photo";
    }

    // 时间戳格式
    public static final SimpleDateFormat format13 = new SimpleDateFormat("yyyyMMdd_HHmmss");
    public static final String CODE = "code";
    public static final String MSG = "msg";
    public static final String DATA = "data";
    public static final String IS_EMPTY = "isEmpty";
    public static final int CODE_SUCCESS = 0;   //服务器返回成功
    public static final int CODE_FAIL = -1;     //服务器返回失败
}
