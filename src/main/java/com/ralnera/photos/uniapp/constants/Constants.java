/*
 * Holds shared result keys and codes, run-time URL fields, the photo folder path and a timestamp
 * format.
 */
package com.ralnera.photos.uniapp.constants;

import android.os.Environment;

import com.melritro.marketing.lib_basic.bsae.GodApplication;

import java.text.SimpleDateFormat;

public class Constants {
    public static final String DATA = "data";
    public static final String MSG = "msg";
    public static final String CODE = "code";
    public static final String IS_EMPTY = "isEmpty";
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_FAIL = -1;
    public static String MCRBSUPURL = "";
    public static String UPLOAD_LOG_URL = "";
    public static String CPM_BSUPURL = "";

    /**
     * Evaluated once when the class loads, so GodApplication must already have its instance by
     * then.
     */
    public static String PHOTO_PATH = GodApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/melritro/photo";
    /**
     * The pattern yields a fifteen-character stamp: eight date digits, an underscore and six time
     * digits.
     */
    public static final SimpleDateFormat format13 = new SimpleDateFormat("yyyyMMdd_HHmmss");


}
