/*
 * Shows the camera and then the photo preview as overlays stacked on the current activity, instead
 * of starting a new activity. showCameraFragment adds a full-height FrameLayout and puts
 * CameraX2NewFragment in it through a back-stack transaction. When a photo is taken, that overlay
 * is popped and removed, and enterPhotoFragment adds a new overlay holding Photo2NewFragment. The
 * preview's choices go to the caller's OnPhotoListener, and each choice tears down that overlay.
 * Both methods need a Context that is a FragmentActivity.
 */
package com.ralnera.photos.uniapp.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melritro.marketing.assistant.cameraxlib.CameraX2NewFragment;
import com.melritro.marketing.assistant.cameraxlib.OnMediaListener;
import com.melritro.marketing.assistant.cameraxlib.Photo2NewFragment;
import com.melritro.marketing.assistant.cameraxlib.core.CameraOption;
import com.melritro.marketing.assistant.cameraxlib.core.OnCameraListener;
import com.melritro.marketing.lib_basic.bsae.GodApplication;
import com.melritro.marketing.lib_basic.utils.Constants;
import com.ralnera.photos.uniapp.listener.OnPhotoListener;

import java.io.File;

public class FragmentCameraX2Utils {
    /**
     * 打开原生拍照
     *
     * @param mContext
     */

    public static void showCameraFragment(final Context mContext, String mPhotoName, final OnPhotoListener photoListener) {
        Log.i("YYY", "uri====" + mContext);
        // The cast throws ClassCastException for any Context that is not a FragmentActivity.
        final FragmentManager fragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        CameraX2NewFragment fragment = new CameraX2NewFragment();
        String PHOTO_PATH = Constants.get_PHOTO_PATH(GodApplication.getInstance());
        File file = new File(PHOTO_PATH);
        Log.i("YYY", "uri====isDirectory=" + file.isDirectory() + "  getAbsolutePath=" + file.getAbsolutePath());
        // Makes sure the photo directory exists before the camera is told to write into it; the
        // result of mkdirs is not checked.
        if (!file.isDirectory()) {
            file.mkdirs();
        }

        // For example, with PHOTO_PATH "/data/photos" and mPhotoName "a.jpg", the camera writes to
        // "/data/photos/a.jpg".
        String outPath = PHOTO_PATH + File.separator + mPhotoName;
        Log.i("YYY", "uri====outPath=" + outPath);
        CameraOption option = new CameraOption.Builder(1)
                .outPath(outPath)
                .analysisImg(false)
                .faceFront(false)
                .build();
        Bundle data = new Bundle();
        data.putSerializable("key_camera_option", option);
        fragment.setArguments(data);
        // Created before the listener so the callbacks can remove this exact view; it gets a
        // parent only in the addContentView call below.
        final FrameLayout frameLayout = new FrameLayout(mContext);
        fragment.setOnCameraListener(new OnCameraListener() {
            @Override
            public void onTaken(Uri uri) {
                // Order matters: the camera's transaction is popped and its overlay removed before
                // the preview overlay is added, so only one overlay is left.
                fragment.hidePanel(false);
                fragmentManager.popBackStack();
                ((ViewGroup) frameLayout.getParent()).removeView(frameLayout);
                enterPhotoFragment(mContext, photoListener, uri);
            }

            @Override
            public void onCancel() {
                // Cancelling the camera removes the overlay but calls nothing on photoListener.
                fragmentManager.popBackStack();
                ((ViewGroup) frameLayout.getParent()).removeView(frameLayout);
            }
        });

        // Each call adds a full-height overlay to the activity's content; the listeners above
        // remove it when they pop its fragment.
        int height = ArmsUtils.getScreenHeidth(mContext);

        int bottomMargin = ArmsUtils.dip2px(mContext, 0);

        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height - bottomMargin);
        ((FragmentActivity) mContext).addContentView(frameLayout, params1);
        // The id is assigned before replace uses it as the container. Generated ids keep the
        // camera and preview overlays from sharing a container id.
        frameLayout.setId(View.generateViewId());

        transaction.replace(frameLayout.getId(), fragment);
        // Lets the listeners' popBackStack undo exactly this replace.
        transaction.addToBackStack(null);

        // Allows the commit even after the activity has saved its state; the transaction may then
        // be missing after a state restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Shows the photo at fileUri in its own new overlay, with its own back-stack entry.
     */
    public static void enterPhotoFragment(Context mContext, final OnPhotoListener photoListener, Uri fileUri) {
        FragmentManager fm = ((FragmentActivity) mContext).getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Photo2NewFragment fragment = new Photo2NewFragment();

        Bundle data = new Bundle();
        data.putParcelable("key_photo_uri", fileUri);
        fragment.setArguments(data);
        final FrameLayout frameLayout = new FrameLayout(mContext);
        fragment.setOnMediaListener(new OnMediaListener() {
            @Override
            public void onPhotoSelect(Uri uri) {
                // The caller is notified first, then the preview's transaction is popped and its
                // overlay removed.
                photoListener.onPhotoSelect(uri);
                fm.popBackStack();
                ((ViewGroup) frameLayout.getParent()).removeView(frameLayout);
            }

            @Override
            public void onCancel() {
                photoListener.onCancel();
                fm.popBackStack();
                ((ViewGroup) frameLayout.getParent()).removeView(frameLayout);
            }

            @Override
            public void onMediaLoad(boolean succ) {
                photoListener.onMediaLoad(succ);
            }
        });
        int height = ArmsUtils.getScreenHeidth(mContext);
        int bottomMargin = ArmsUtils.dip2px(mContext, 0);

        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height - bottomMargin);
        ((FragmentActivity) mContext).addContentView(frameLayout, params1);
        frameLayout.setId(View.generateViewId());

        transaction.replace(frameLayout.getId(), fragment);
        transaction.addToBackStack(null);

        transaction.commitAllowingStateLoss();
    }
}
