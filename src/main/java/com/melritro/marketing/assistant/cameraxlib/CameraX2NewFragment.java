/*
 * Camera screen on the legacy android.hardware.Camera API: onResume opens and configures the
 * camera, onPause releases it, and the preview starts once both the camera and the SurfaceView's
 * surface exist. The take button writes a JPEG to the CameraOption's outPath and reports its file
 * Uri through onTaken; cancel calls onCancel.
 */
package com.melritro.marketing.assistant.cameraxlib;

import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.melritro.marketing.assistant.cameraxlib.core.CameraOption;
import com.melritro.marketing.assistant.cameraxlib.core.OnCameraListener;
import com.melritro.marketing.portal.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照页: 预览相机画面, 拍照后把 JPEG 写到 CameraOption 的 outPath 并回调 onTaken
 */
public class CameraX2NewFragment extends Fragment implements SurfaceHolder.Callback {
    private static final String TAG = "CameraX2NewFragment";

    private CameraOption mOption;
    private OnCameraListener mOnCameraListener;
    private Camera mCamera;
    private SurfaceHolder mSurfaceHolder;
    private View mPanel;
    private View mTakeButton;

    public static CameraX2NewFragment getInstance(Bundle bundle) {
        CameraX2NewFragment fragment = new CameraX2NewFragment();
        // The bundle must hold a CameraOption under "key_camera_option", which onCreateView reads
        // with requireArguments.
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setOnCameraListener(OnCameraListener listener) {
        mOnCameraListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mOption = (CameraOption) requireArguments().getSerializable("key_camera_option");
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        ((SurfaceView) view.findViewById(R.id.camera_preview)).getHolder().addCallback(this);
        mPanel = view.findViewById(R.id.camera_panel);
        mTakeButton = view.findViewById(R.id.btn_camera_take);
        mTakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        view.findViewById(R.id.btn_camera_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCameraListener != null) {
                    mOnCameraListener.onCancel();
                }
            }
        });
        return view;
    }

    /**
     * @param visible false 隐藏拍照/取消按钮, true 显示
     */
    public void hidePanel(boolean visible) {
        if (mPanel != null) {
            mPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    public void onPause() {
        // Stopping and releasing here frees the camera while paused; onResume reopens it.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        super.onPause();
    }

    private void openCamera() {
        int facing = mOption.isFaceFront() ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        int count = Camera.getNumberOfCameras();
        // Starts at 0, so when no camera faces the requested way the first camera is used.
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                cameraId = i;
                break;
            }
        }
        try {
            mCamera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            Log.e(TAG, "openCamera", e);
            Toast.makeText(requireContext(), "相机打开失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // Re-reads info for the chosen id, since after an unmatched loop info holds the last
        // camera scanned, not camera 0.
        if (count > 0) {
            Camera.getCameraInfo(cameraId, info);
        }
        // Display rotation constants run 0 to 3, so times 90 gives degrees.
        int degrees = requireActivity().getWindowManager().getDefaultDisplay().getRotation() * 90;
        boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        // A back camera mounted at 90 with the display at 0 turns the preview 90; a front camera
        // at 270 with the display at 90 gives (360 - 0) % 360 = 0, the extra step undoing front
        // mirroring.
        mCamera.setDisplayOrientation(front ? (360 - (info.orientation + degrees) % 360) % 360 : (info.orientation - degrees + 360) % 360);
        Camera.Parameters params = mCamera.getParameters();
        // Rotation written into the JPEG: 90 for the back-camera case above, and (270 - 90 + 360)
        // % 360 = 180 for the front one.
        params.setRotation(front ? (info.orientation - degrees + 360) % 360 : (info.orientation + degrees) % 360);
        // ratio 1 取 16:9, 其他取 4:3 中最大的拍照尺寸
        float target = mOption.getRatio() == 1 ? 16f / 9 : 4f / 3;
        Camera.Size best = null;
        for (Camera.Size size : params.getSupportedPictureSizes()) {
            // Keeps the widest size within 0.05 of the target: 1920x1080 (1.778) fits 16:9,
            // 1600x1200 (1.333) does not; with no match the default size stays.
            if (Math.abs((float) size.width / size.height - target) < 0.05f && (best == null || size.width > best.width)) {
                best = size;
            }
        }
        if (best != null) {
            params.setPictureSize(best.width, best.height);
        }
        mCamera.setParameters(params);
        startPreview();
    }

    private void startPreview() {
        // Needs both camera and surface, so whichever of openCamera or surfaceCreated comes last
        // starts the preview.
        if (mCamera == null || mSurfaceHolder == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mSurfaceHolder);
            mCamera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "startPreview", e);
        }
    }

    private void takePicture() {
        if (mCamera == null) {
            return;
        }
        // Disabled until the picture callback runs, so a second tap cannot start another capture.
        mTakeButton.setEnabled(false);
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                mTakeButton.setEnabled(true);
                File file = new File(mOption.getOutPath());
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    fos.write(data);
                } catch (IOException e) {
                    Log.e(TAG, "save picture", e);
                    Toast.makeText(requireContext(), "照片保存失败", Toast.LENGTH_SHORT).show();
                    // Capture stops the preview, so this failure branch restarts it to let the
                    // user try again.
                    startPreview();
                    return;
                }
                if (mOnCameraListener != null) {
                    mOnCameraListener.onTaken(Uri.fromFile(file));
                }
            }
        });
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        mSurfaceHolder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        // Cleared so startPreview never uses a destroyed surface; the camera itself is released in
        // onPause.
        mSurfaceHolder = null;
    }
}
