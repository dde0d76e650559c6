/*
 * Callbacks for a photo preview: load result, confirmed Uri, or cancel.
 */
package com.melritro.marketing.assistant.cameraxlib;

import android.net.Uri;

public interface OnMediaListener {
    // 照片是否加载成功
    void onMediaLoad(boolean succ);

    void onPhotoSelect(Uri uri);

    void onCancel();
}
