/*
 * Callback contract for media load, a selected photo Uri, or cancellation.
 */
package com.ralnera.photos.uniapp.listener;

import android.net.Uri;

public interface OnPhotoListener {
    void onMediaLoad(boolean success);

    void onPhotoSelect(Uri data);

    void onCancel();
}
