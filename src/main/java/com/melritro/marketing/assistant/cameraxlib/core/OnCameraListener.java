/*
 * Callbacks for a camera screen: a taken photo's Uri or a cancel.
 */
package com.melritro.marketing.assistant.cameraxlib.core;

import android.net.Uri;

public interface OnCameraListener {
    // 拍照完成, uri 为照片文件
    void onTaken(Uri uri);

    void onCancel();
}
