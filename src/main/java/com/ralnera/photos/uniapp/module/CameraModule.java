/*
 * Exposes one uni-app JS method that builds a CameraCustomManager and starts its activity or
 * fragment capture flow. Activity results that carry this module's request and result code are
 * then forwarded to that same manager.
 */
package com.ralnera.photos.uniapp.module;

import android.content.Intent;
import android.util.Log;

import com.ralnera.photos.uniapp.module.manager.CameraCustomManager;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;

/**
 * 不建议使用
 */
@Deprecated
public class CameraModule extends UniDestroyableModule {
    /**
     * A result is forwarded only when both requestCode and resultCode equal this value.
     */
    public static final int RESQUEST_CODE_CARMAL = 11;

    private CameraCustomManager mCamera;

    @UniJSMethod(uiThread = true)
    public void takePhoto(String photoName, int activiey, int quality, UniJSCallback callback) {
        // Each call replaces the previous manager, so a later activity result reaches only the
        // most recent capture.
        mCamera = new CameraCustomManager(mWXSDKInstance.getContext());
        Log.i("YYY", "photoName===" + photoName + "  activiey=" + activiey + "  quality=" + quality);
        // 0 picks the activity flow; any other value, for example 1 or -1, picks the fragment
        // flow.
        if (activiey == 0) {
            mCamera.takeActivityPhoto(photoName, quality, callback);
        } else {
            mCamera.takePhotoFragment(photoName, quality, callback);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("YYY", "onActivityResult====requestCode=" + requestCode + "  resultCode=" + resultCode);
        if (requestCode == RESQUEST_CODE_CARMAL && resultCode == RESQUEST_CODE_CARMAL) {
            mCamera.dealActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void destroy() {
        Log.i("YYY", "CameraModule");
    }
}
