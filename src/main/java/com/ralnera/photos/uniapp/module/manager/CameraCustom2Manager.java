/*
 * Runs a photo capture for a uni-app JS call. Each call stores the callback, the quality and names
 * derived from the photo name, then asks for storage and camera permissions through RxPermissions.
 * After that it opens either CameraX2NewActivity or a camera fragment shown by
 * FragmentCameraX2Utils. The activity result returns through dealActivityResult and the fragment
 * result through mOnPhotoListener. Both turn the returned URI into a File and pass it, with the
 * stored quality, names and JS callback, to CompressPictureUtils. Every failure, from a denied
 * permission to a missing file, answers the callback with Constants.CODE_FAIL.
 */
package com.ralnera.photos.uniapp.module.manager;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.melritro.marketing.lib_basic.bsae.GodApplication;
import com.melritro.marketing.portal.module.NativeModule;
import com.ralnera.photos.uniapp.constants.Constants;
import com.ralnera.photos.uniapp.listener.OnPhotoListener;
import com.ralnera.photos.uniapp.ui.activity.CameraX2NewActivity;
import com.ralnera.photos.uniapp.utils.CompressPictureUtils;
import com.ralnera.photos.uniapp.utils.FragmentCameraX2Utils;
import com.ralnera.photos.uniapp.utils.LogUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.reactivex.functions.BiFunction;
import io.reactivex.observers.DisposableMaybeObserver;
import io.reactivex.observers.DisposableObserver;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Same flow as CameraCustomManager but its fragment flow goes through FragmentCameraX2Utils. State
 * is overwritten by each take call, so overlapping calls share one callback and names.
 */
public class CameraCustom2Manager {
    private static final String TAG = CameraCustom2Manager.class.getSimpleName();
    /**
     * Kept between results, because dealActivityResult overwrites it only when the returned URI is
     * non-null.
     */
    private File imageFile;
    /**
     * Must be a FragmentActivity, since both take calls cast it for RxPermissions and for opening
     * the camera.
     */
    private final Context mContext;
    private String mPhotoName;
    private String mOriPhotoName;
    private String mPhotoNameSmall;
    /**
     * Every success or failure answer goes to the callback of the latest take call.
     */
    private UniJSCallback mJsCallback;
    /**
     * Passed unchanged to CompressPictureUtils; its range is not checked here.
     */
    private int mQuality;

    public CameraCustom2Manager(Context context) {
        this.mContext = context;
    }

    /**
     * Activity flow: all three permissions are requested as one combined answer, and
     * CameraX2NewActivity opens only when that answer is granted; the photo then comes back
     * through dealActivityResult.
     */
    public void takeActivityPhoto(final String photoName, int quality, final UniJSCallback callback) {
        LogUtils.i("拍照==========Execute takePhoto method============= " + photoName + " == " + quality);
        mJsCallback = callback;
        mPhotoName = photoName;
        // Example: photoName "a.jpg" gives "small_a.jpg" here and "ori_a.jpg" below; the ori name
        // goes to the camera screen, the other two go to the compressor.
        mPhotoNameSmall = "small_" + photoName;
        mOriPhotoName = "ori_" + photoName;
        mQuality = quality;
        final int[] count = {0};
        DisposableObserver<Permission> disposableObserver = mPermissionActivityObserver(count);
        RxPermissions rxPermissions = new RxPermissions((FragmentActivity) mContext);
        // requestEachCombined already folds the three answers into one Permission; the reduce
        // still ANDs any emissions, so granted true, false, true gives false, under the last
        // emission's name.
        rxPermissions.requestEachCombined(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .reduce(new BiFunction<Permission, Permission, Permission>() {
                    @Override
                    public Permission apply(Permission previousPermission, Permission currentPermission) throws Exception {
                        return new Permission(currentPermission.name, currentPermission.granted && previousPermission.granted);
                    }
                })
                .subscribe(new DisposableMaybeObserver<Permission>() {
                    @Override
                    public void onSuccess(Permission permission) {
                        // True only if every requested permission was granted, given the AND in
                        // the reduce.
                        if (permission.granted) {
                            CameraX2NewActivity.getInstance((FragmentActivity) mContext, mOriPhotoName);
                        } else {
                            // On denial a toast is shown and the JS callback answers a failure.
                            Toast.makeText(GodApplication.getInstance(), "请重启APP, 并在权限获取时同意授权", Toast.LENGTH_LONG).show();
                            NativeModule.uniAppCallback(Constants.CODE_FAIL, "", "请检查拍照权限是否打开", mJsCallback);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.i("打开相机失败===== " + e.getMessage());
                        // The exception message is prefixed to the permission hint so the JS side
                        // sees the cause.
                        NativeModule.uniAppCallback(Constants.CODE_FAIL, "", e.getMessage() + "请检查拍照权限是否打开", mJsCallback);
                    }

                    // Reached only when no Permission was emitted; the JS callback gets no answer
                    // in that case.
                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Builds an observer that opens CameraX2NewActivity on the first CAMERA emission and uses
     * count to ignore any repeat.
     */
    private DisposableObserver<Permission> mPermissionActivityObserver(final int[] count) {
        return new DisposableObserver<Permission>() {
            @Override
            public void onNext(Permission permission) {
                LogUtils.i("打开相机成功===== " + permission.name + "   =" + permission.name.equals(Manifest.permission.CAMERA));
                // count[0] becomes 1 after the first match, so a second CAMERA emission does
                // nothing.
                if (count[0] == 0 && permission.name.equals(Manifest.permission.CAMERA)) {
                    count[0]++;
                    String name = mContext.getClass().getSimpleName();
                    LogUtils.i("name===" + name);
                    CameraX2NewActivity.getInstance((FragmentActivity) mContext, mOriPhotoName);
                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.i("打开相机失败===== " + e.getMessage());
                NativeModule.uniAppCallback(Constants.CODE_FAIL, "", e.getMessage() + "请检查拍照权限是否打开", mJsCallback);
            }

            @Override
            public void onComplete() {

            }
        };
    }

    /**
     * 拍照
     *
     * @param photoName 要保存的图片名称
     * @param callback  回调
     */
    @UniJSMethod(uiThread = true)
    public void takePhotoFragment(final String photoName, int quality, final UniJSCallback callback) {
        LogUtils.i("拍照==========Execute takePhoto method============= " + photoName + " == " + quality);
        mJsCallback = callback;
        mPhotoName = photoName;
        mPhotoNameSmall = "small_" + photoName;
        mOriPhotoName = "ori_" + photoName;
        mQuality = quality;
        // One-element array so the anonymous observer can change the counter while the captured
        // variable stays effectively final.
        final int[] count = {0};
        RxPermissions rxPermissions = new RxPermissions((FragmentActivity) mContext);
        DisposableObserver<Permission> disposableObserver = mPermissionDisposableObserver(count);
        // requestEach emits one Permission per name, for example WRITE, READ, then CAMERA; only
        // the CAMERA answer decides whether the fragment opens.
        rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe(disposableObserver);
    }

    /**
     * Receives the fragment's result; onMediaLoad and onCancel do nothing, so only onPhotoSelect
     * reaches the JS callback.
     */
    OnPhotoListener mOnPhotoListener = new OnPhotoListener() {
        @Override
        public void onMediaLoad(boolean success) {
        }

        @Override
        public void onPhotoSelect(Uri data) {
            try {
                // new URI throws URISyntaxException on a malformed string, caught below; new
                // File(URI) needs an absolute file URI.
                File imageFile = new File(new URI(data.toString()));
                if (imageFile.exists()) {
                    // 压缩图片
                    CompressPictureUtils.getInstance().mCompressPicture(mContext, mQuality, imageFile, mPhotoName, mPhotoNameSmall, mJsCallback);
                } else {
                    Log.i("takePhoto", "拍照失败 imageFile 为空");
                    NativeModule.uniAppCallback(Constants.CODE_FAIL, "", "照片保存失败, 请检查存储权限是否打开2", mJsCallback);
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
                NativeModule.uniAppCallback(Constants.CODE_FAIL, "", "图片压缩失败, 请重试 4=" + e.getMessage(), mJsCallback);
            }
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * Builds the fragment-flow observer; count is the caller's array, so the CAMERA decision runs
     * once per take call.
     */
    private DisposableObserver<Permission> mPermissionDisposableObserver(final int[] count) {
        return new DisposableObserver<Permission>() {
            @Override
            public void onNext(Permission permission) {
                LogUtils.i("打开相机成功===== " + permission.name + "   =" + permission.name.equals(Manifest.permission.CAMERA));
                if (count[0] == 0 && permission.name.equals(Manifest.permission.CAMERA)) {
                    count[0]++;
                    // The fragment reports back through mOnPhotoListener, which then compresses
                    // with the stored quality and names; a denied camera answers a failure instead.
                    if (permission.granted) {
                        FragmentCameraX2Utils.showCameraFragment(mContext, mOriPhotoName, mOnPhotoListener);
                    } else {
                        NativeModule.uniAppCallback(Constants.CODE_FAIL, "", "请检查拍照权限是否打开", mJsCallback);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.i("打开相机失败===== " + e.getMessage());
                NativeModule.uniAppCallback(Constants.CODE_FAIL, "", e.getMessage() + "请检查拍照权限是否打开", mJsCallback);
            }

            @Override
            public void onComplete() {

            }
        };
    }

    public void dealActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "dealActivityResult   requestCode=" + requestCode + "  resultCode=" + resultCode);
        // The camera screen's request and result code; data is dereferenced without a null check.
        if (requestCode == CameraX2NewActivity.RESQUEST_CODE_CARMAL && resultCode == CameraX2NewActivity.RESQUEST_CODE_CARMAL) {
            // The returned intent's data is the photo URI to compress.
            Uri uri = data.getData();
            try {
                // A null URI leaves imageFile as an earlier call set it, so the existence check
                // below decides whether that file is compressed.
                if (uri != null) {
                    imageFile = new File(new URI(uri.toString()));
                }
                Log.d(TAG, "onActivityResult=开始压缩=>" + (imageFile != null ? imageFile.getAbsolutePath() : null));
                if (imageFile != null && imageFile.exists()) {
                    CompressPictureUtils.getInstance().mCompressPicture(mContext, mQuality, imageFile, mPhotoName, mPhotoNameSmall, mJsCallback);
                } else {
                    Log.i(TAG, "拍照失败 imageFile 为空");
                    NativeModule.uniAppCallback(Constants.CODE_FAIL, "", "照片保存失败, 请检查存储权限是否打开3", mJsCallback);
                }
                Log.d(TAG, "onActivityResult=imageFile=>" + (imageFile != null && imageFile.exists()));
            } catch (URISyntaxException e) {
                NativeModule.uniAppCallback(Constants.CODE_FAIL, "", "拍照失败, 请重试：" + e.getMessage(), mJsCallback);
            }
        }
    }
}
