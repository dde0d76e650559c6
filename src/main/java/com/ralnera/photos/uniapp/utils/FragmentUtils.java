/*
 * Shows the camera and then a photo preview on top of an existing FragmentActivity, each in its
 * own full-height FrameLayout added with addContentView. showCameraFragment makes sure the photo
 * directory exists, points CameraX2NewFragment at PHOTO_PATH/mPhotoName, and commits it to the
 * back stack in a new overlay. Taking a photo pops that entry, removes the overlay, and calls
 * enterPhotoFragment, which does the same with Photo2NewFragment. The preview's listener passes
 * every event to OnPhotoListener. On select or cancel it also pops the entry and removes its
 * overlay.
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

/**
 * Same overlay flow as FragmentCameraX2Utils, with the same CameraX2NewFragment and
 * Photo2NewFragment; changes to one flow usually belong in both.
 */
public class FragmentUtils {
    /**
     * 打开原生拍照
     *
     * @param mContext
     */

    public static void showCameraFragment(final Context mContext, String mPhotoName, final OnPhotoListener photoListener) {
        Log.i("YYY", "uri====" + mContext);
        // Only a FragmentActivity works here; any other Context fails at this cast.
        final FragmentManager fragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        CameraX2NewFragment fragment = new CameraX2NewFragment();
        String PHOTO_PATH = Constants.get_PHOTO_PATH(GodApplication.getInstance());
        File file = new File(PHOTO_PATH);
        Log.i("YYY", "uri====isDirectory=" + file.isDirectory() + "  getAbsolutePath=" + file.getAbsolutePath());
        // The camera writes into this directory, so it is created first if missing. A failed
        // mkdirs is not detected here.
        if (!file.isDirectory()) {
            file.mkdirs();
        }

        // Joins the directory and name with the platform separator. For example, "/data/photos"
        // plus "b.jpg" gives "/data/photos/b.jpg".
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
        // Declared before the listener so its callbacks can detach it later. getParent is non-null
        // only after addContentView below has run.
        final FrameLayout frameLayout = new FrameLayout(mContext);
        fragment.setOnCameraListener(new OnCameraListener() {
            @Override
            public void onTaken(Uri uri) {
                // Hides the panel, closes this overlay completely, and only then opens the preview
                // in a fresh one.
                fragment.hidePanel(false);
                fragmentManager.popBackStack();
                ((ViewGroup) frameLayout.getParent()).removeView(frameLayout);
                enterPhotoFragment(mContext, photoListener, uri);
            }

            @Override
            public void onCancel() {
                // Tears down the camera overlay without telling photoListener, so the caller gets
                // no cancel event from this step.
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
        // A fresh generated id per overlay means replace targets this container and not an earlier
        // overlay's.
        frameLayout.setId(View.generateViewId());

        transaction.replace(frameLayout.getId(), fragment);
        // The back-stack entry is what popBackStack in the listeners reverses.
        transaction.addToBackStack(null);

        // Commits even if the activity's state was already saved, accepting that the transaction
        // is lost on a restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Puts the captured Uri in the fragment's arguments under key_photo_uri and shows the fragment
     * in a new full-height overlay.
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
                // Calls the caller's callback before the fragment is popped and its overlay
                // detached.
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
                // Passes the load result on as-is and takes no teardown step.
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
