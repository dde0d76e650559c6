/*
 * Compresses a photo in two chained stages into the app's photo directory, then reports to a
 * uni-app JavaScript callback. The first stage writes a JPEG named mPhotoName640, capped at
 * 640x480 unless quality is 100. The second stage makes a 160x160, quality-30 thumbnail from that
 * first output. Both stages run on the IO scheduler. Success or failure is delivered on the main
 * thread through NativeModule.uniAppCallback. Callers reach the single shared instance through
 * getInstance.
 */
package com.ralnera.photos.uniapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.melritro.marketing.lib_basic.bsae.GodApplication;
import com.melritro.marketing.lib_basic.utils.Constants;
import com.melritro.marketing.portal.utils.FileImageUtils;
import com.melritro.marketing.portal.module.NativeModule;

import id.zelory.compressor.Compressor;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class CompressPictureUtils {
    /**
     * Holder idiom: the instance is created when CompressPictureHolder is first loaded, which
     * happens on the first call here.
     */
    public static final CompressPictureUtils getInstance() {
        return CompressPictureHolder.INSTANCE;
    }

    public void mCompressPicture(final Context mContext, int mQuality, final File imageFile,
                                 final String mPhotoName640,
                                 final String compressedFileName, final UniJSCallback mJsCallback) {
        // Read before compression starts, so the reported lastModified and originalPhotoSize
        // always describe the source file, not the outputs.
        long lastModified = FileImageUtils.getLastModifiedFile(imageFile);
        long originalPhotoSize = FileImageUtils.getFileSize(imageFile);
        Log.d("onActivityResult==>", "mQuality===imageFile=exists="+imageFile.exists()+"  imageFile="+imageFile.getAbsolutePath());
        Log.d("onActivityResult==>", "mQuality===lastModified="+lastModified);
        Log.d("onActivityResult==>", "mQuality===originalPhotoSize="+originalPhotoSize);

        Compressor mCompressor;
        // Quality 100 keeps the compressor's own size limits. Any other value, for example 80,
        // also caps the output at 640 wide and 480 high.
        if (mQuality == 100) {
            mCompressor = new Compressor(mContext);
        } else {
            mCompressor = new Compressor(mContext)
                    .setMaxWidth(640)
                    .setMaxHeight(480);
        }
        String destinationDirectoryPath = Constants.get_PHOTO_PATH(GodApplication.getInstance());
        mCompressor.setQuality(mQuality)
                .setDestinationDirectoryPath(destinationDirectoryPath)
                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                .compressToFileAsFlowable(imageFile,mPhotoName640)
                .flatMap(new Function<File, Flowable<File>>() {
                    @Override
                    public Flowable<File> apply(File imageNewFile) throws Exception {
                        Log.d("onActivityResult==>", "mQuality===file=" + imageNewFile.getAbsolutePath());
                        Log.d("onActivityResult==>", "mQuality===file=" + imageNewFile.getAbsolutePath());

                        return smallCompressor(mContext, imageNewFile, compressedFileName);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File oldFile) throws Exception {
                        // The URLs are rebuilt from the directory and the names passed in, not
                        // from the File handed here.
                        JSONObject bean = new JSONObject();
                        String PHOTO_PATH = Constants.get_PHOTO_PATH(GodApplication.getInstance());

                        bean.put("url", PHOTO_PATH+File.separator+mPhotoName640);
                        bean.put("urlSmall", PHOTO_PATH + File.separator + compressedFileName);
                        bean.put("lastModified", lastModified);
                        bean.put("originalPhotoSize", originalPhotoSize);
                        NativeModule.uniAppCallback(0, bean, "", mJsCallback);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        Log.d("onActivityResult==>", "imageFile==onError=" + throwable.getMessage());
                        NativeModule.uniAppCallback(-1, "", "图片压缩失败, 请重试：1=" + throwable.getMessage(), mJsCallback);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        //完成
                        Log.d("onActivityResult==>", "==onComplete=");
                    }
                });
    }

    /**
     * Thumbnail stage: writes compressedFileName into the same directory as the first stage, with
     * fixed 160x160 bounds and quality 30.
     */
    private Flowable<File> smallCompressor(Context mContext, final File imageFile, final String compressedFileName) {
        String destinationDirectoryPath = Constants.get_PHOTO_PATH(GodApplication.getInstance());
        return new Compressor(mContext)
                .setMaxWidth(160)
                .setMaxHeight(160)
                .setQuality(30)     //质量
                .setDestinationDirectoryPath(destinationDirectoryPath)
                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                .compressToFileAsFlowable(imageFile,compressedFileName)
                .subscribeOn(Schedulers.io());
    }

    private static class CompressPictureHolder {
        private static CompressPictureUtils INSTANCE = new CompressPictureUtils();
    }

}
