/*
 * Shows a captured photo and reports the user's choice through an OnMediaListener. getInstance
 * attaches the arguments bundle. onCreateView reads the photo Uri from that bundle, wires the
 * confirm and retake buttons, decodes the file at a reduced sample size, and reports whether a
 * bitmap came out. Each callback checks the listener for null, so a listener must be set before
 * the view is created to hear onMediaLoad.
 */
package com.melritro.marketing.assistant.cameraxlib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.melritro.marketing.portal.R;

/**
 * 照片预览页: 显示 "key_photo_uri" 的照片, 确定回调 onPhotoSelect, 重拍回调 onCancel
 */
public class Photo2NewFragment extends Fragment {
    private OnMediaListener mOnMediaListener;
    private Uri mPhotoUri;

    public static Photo2NewFragment getInstance(Bundle bundle) {
        Photo2NewFragment fragment = new Photo2NewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setOnMediaListener(OnMediaListener listener) {
        mOnMediaListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requireArguments throws IllegalStateException when the fragment has no bundle, so build
        // it through getInstance.
        mPhotoUri = requireArguments().getParcelable("key_photo_uri");
        View view = inflater.inflate(R.layout.fragment_photo, container, false);
        view.findViewById(R.id.btn_photo_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnMediaListener != null) {
                    mOnMediaListener.onPhotoSelect(mPhotoUri);
                }
            }
        });
        view.findViewById(R.id.btn_photo_retake).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnMediaListener != null) {
                    mOnMediaListener.onCancel();
                }
            }
        });
        // Decoding runs on the main thread inside onCreateView. A null bitmap still reaches
        // setImageBitmap and is then reported as a failed load.
        Bitmap bitmap = decode(mPhotoUri.getPath());
        ((ImageView) view.findViewById(R.id.photo_view)).setImageBitmap(bitmap);
        if (mOnMediaListener != null) {
            mOnMediaListener.onMediaLoad(bitmap != null);
        }
        return view;
    }

    // 按屏幕大小采样解码, 避免大图占满内存
    private Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int maxSide = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        options.inSampleSize = 1;
        // Doubles the power-of-two sample size until the longer side is at most twice the screen's
        // longer side. Example: a 2340 px screen gives a limit of 4680, and a 12000×9000 photo
        // tries 12000, 6000, then 3000, stopping at inSampleSize 4. If the bounds pass could not
        // read the file, outWidth and outHeight are -1, the loop never runs, and the final decode
        // returns null.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSide * 2) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
