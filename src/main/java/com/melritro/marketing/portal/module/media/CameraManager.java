/*
 * Captures a photo with the system camera for a uni-app JS call and answers with file paths
 * through the stored callback. takePhoto saves the names, quality and callback, asks for storage
 * and camera permissions, and on a grant startCamera sends a capture intent whose output file is
 * kept in imageFile. The host activity must pass its activity results to dealActivityResult. That
 * method compresses the photo when quality is below 100 and then builds a thumbnail in
 * generateSmallImageAndUniCallback. Failures along the way and the final success answer the same
 * callback, with code -1 or 0.
 */
package com.melritro.marketing.portal.module.media;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.melritro.marketing.lib_basic.bsae.GodApplication;
import com.melritro.marketing.lib_basic.utils.Constants;
import com.melritro.marketing.lib_basic.utils.MyUtils;
import com.melritro.marketing.portal.module.NativeModule;
import com.melritro.marketing.portal.utils.FileImageUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import id.zelory.compressor.Compressor;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.io.File;

/**
 * Takes one photo per call and reports to the JS side through the callback kept from takePhoto;
 * a new call overwrites the file names, quality and callback of any pending one.
 */
public class CameraManager{


    //原始图
    private String mOriPhotoName;
    //压缩后的大图片
    private String mPhotoName;
    //压缩后的小图片
    private String mPhotoNameSmall;
    //100:原图； 其他值为压缩质量
    private int mQuality;

    /**
     * Kept from the latest takePhoto call; every later reply, including the ones after
     * compression, goes to this callback.
     */
    private UniJSCallback mJsCallback;

    /**
     * Set by startCamera to the file the camera writes: mPhotoName when quality is 100, otherwise
     * the ori_ name. It is null until a capture is first started, which dealActivityResult checks.
     */
    private File imageFile;
    /**
     * Must be a FragmentActivity, because takePhoto and startCamera cast it to one for permissions
     * and for launching the camera.
     */
    private final Context mContext;

    public CameraManager(Context context) {
        mContext = context;
    }

    /**
     * With fileName a.jpg and quality 80, the camera writes ori_a.jpg, compression writes a.jpg
     * and the thumbnail is small_a.jpg; with quality 100 the camera writes a.jpg directly.
     */
    public void takePhoto(final String fileName, int quality, UniJSCallback callback) {

        this.mJsCallback = callback;
        this.mPhotoName = fileName;
        this.mPhotoNameSmall = "small_"+fileName;
        this.mOriPhotoName = "ori_"+fileName;
        this.mQuality = quality;

        RxPermissions rxPermissions = new RxPermissions((FragmentActivity) mContext);
        System.out.println(">>>rxPermissions");

        // The reduce ANDs the granted flag of each emitted Permission and keeps the last name, so
        // granted then denied gives denied. If nothing is emitted, the reduced Maybe finishes
        // empty and neither consumer below runs.
        rxPermissions.requestEachCombined(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA)
                .reduce(new BiFunction<Permission, Permission, Permission>() {
                    @Override
                    public Permission apply(Permission permission, Permission permission2) throws Exception {
                        return new Permission(permission2.name, permission2.granted && permission.granted);
                    }
                })
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if(permission.granted){
                            //申请的权限全部同意
                            startCamera();
                        } else {
                            // A denial shows a long toast through the application context and also
                            // answers JS with code -1.
                            Toast.makeText(GodApplication.getInstance(),"请重启APP, 并在权限获取时同意授权", Toast.LENGTH_LONG).show();
                            NativeModule.uniAppCallback(-1,  "", "请检查拍照权限是否打开", CameraManager.this.mJsCallback);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // This path reports failure to JS, as a plain denial above does.
                        NativeModule.uniAppCallback(-1,  "", "请检查拍照权限是否打开", CameraManager.this.mJsCallback);
                    }
                });


    }

    private void startCamera() {

        // The same directory path is the destination of both compressions and the base of the
        // returned urls, so these uses must agree.
        File photoDocument = new File(Constants.get_PHOTO_PATH(mContext));
        if (!photoDocument.exists()) {
            photoDocument.mkdirs();
        }

        if(mQuality == 100){
            imageFile = new File(photoDocument,  mPhotoName);
        }else{
            imageFile = new File(photoDocument,  mOriPhotoName);
        }

        // 打开相机页面
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // From API 23 the output location is a content URI from the app's FileProvider authority;
        // older versions get a plain file URI for the same file.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            Uri imageUri = FileProvider.getUriForFile(mContext, MyUtils.getFileProviderName(mContext), imageFile);
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        }else{
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
        }
        // Grants read access on the URI to the camera app that handles the intent.
        takePhotoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        ((FragmentActivity) mContext).startActivityForResult(takePhotoIntent, NativeModule.RESQUEST_CODE_CARMAL);
    }



    /**
     * Only the camera request code with RESULT_OK is handled; other codes and a cancelled capture
     * return without any callback.
     */
    public void dealActivityResult(int requestCode, int resultCode, Intent data){
        if (requestCode == NativeModule.RESQUEST_CODE_CARMAL && resultCode == Activity.RESULT_OK) {
            if(imageFile != null && imageFile.exists()){
                Log.d("onActivityResult==>","onActivityResult=开始压缩=>");
                // At quality 100 the camera file already has the final name, so only the thumbnail
                // is made.
                if(mQuality == 100){//原图
                    generateSmallImageAndUniCallback();
                }else{
                    // Scales the ori_ file down to fit 640x480 and saves it as JPEG at mQuality
                    // under mPhotoName. The work runs on an io thread and results arrive on the
                    // main thread.
                    new Compressor(mContext)
                            .setMaxWidth(640)
                            .setMaxHeight(480)
                            .setQuality(mQuality)
                            .setDestinationDirectoryPath(Constants.get_PHOTO_PATH(mContext))
                            .setCompressFormat(Bitmap.CompressFormat.JPEG)
                            .compressToFileAsFlowable(imageFile, mPhotoName)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new DisposableSubscriber<File>() {
                                @Override
                                public void onNext(File oldFile) {
                                    // The emitted file is not used; the thumbnail step finds the
                                    // compressed image again by mPhotoName.
                                    generateSmallImageAndUniCallback();
                                }
                                @Override
                                public void onError(Throwable t) {
                                    t.printStackTrace();
                                    NativeModule.uniAppCallback(-1, "","图片压缩失败, 请重试 2====" + t.getMessage(), mJsCallback);

                                }
                                @Override
                                public void onComplete() {
                                }
                            });
                }
            }else{
                Log.i("takePhoto", "拍照失败 imageFile 为空");
                NativeModule.uniAppCallback(-1, "", "照片保存失败, 请检查存储权限是否打开", mJsCallback);
            }
        }
    }

    /**
     * Reads mPhotoName from the photo directory, so it must run only after that file exists. It
     * writes a JPEG of at most 160x160 at quality 30 under the small_ name.
     */
    private void generateSmallImageAndUniCallback(){
        new Compressor(mContext)
                .setMaxWidth(160)
                .setMaxHeight(160)
                .setQuality(30)
                .setDestinationDirectoryPath(Constants.get_PHOTO_PATH(mContext))
                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                .compressToFileAsFlowable(new File(Constants.get_PHOTO_PATH(mContext), mPhotoName), mPhotoNameSmall)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSubscriber<File>() {
                    @Override
                    public void onNext(File oldFile) {

                        // Each url is the photo directory joined with / and the name, which
                        // matches where both compressions wrote.
                        JSONObject bean = new JSONObject();
                        bean.put("url", Constants.get_PHOTO_PATH(mContext) +"/"+ mPhotoName);
                        bean.put("urlSmall", Constants.get_PHOTO_PATH(mContext)+"/" + mPhotoNameSmall);
                        // The timestamp and size come from the camera's file, which is the
                        // uncompressed ori_ file whenever quality is below 100.
                        if(imageFile!= null){
                            long lastModified = FileImageUtils.getLastModifiedFile(imageFile);
                            long originalPhotoSize = FileImageUtils.getFileSize(imageFile);
                            bean.put("lastModified", lastModified);
                            bean.put("originalPhotoSize", originalPhotoSize);
                        }
                        // Code 0 with the JSON object is the single success reply for the whole
                        // capture.
                        NativeModule.uniAppCallback(0, bean,"", mJsCallback);

                    }
                    @Override
                    public void onError(Throwable t) {
                        t.printStackTrace();
                        NativeModule.uniAppCallback(-1, "","图片压缩失败, 请重试 1====" + t.getMessage(), mJsCallback);

                    }
                    @Override
                    public void onComplete() {
                    }
                });

    }
}
