/*
 * Runs CameraModule.takePhoto under Robolectric for the two mode values 0 and 1, with the camera
 * replaced by CameraDevice's JPEG shadow. Each test checks the callback's answer with assertPhoto
 * against the file name it asked for.
 */
package com.ralnera.photos.uniapp.module;

import static com.melritro.marketing.assistant.cameraxlib.CameraDevice.assertPhoto;
import static com.melritro.marketing.assistant.cameraxlib.CameraDevice.takeWithModule;

import com.melritro.marketing.assistant.cameraxlib.CameraDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode gives real Android bitmap code, so the quality setting of 50 actually
 * compresses an image instead of going through no-op graphics shadows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraDevice.ShadowJpegCamera.class)
public class CameraModuleTest {

    @Test
    public void takePhotoOnTheCameraScreenAnswersWithTheCompressedPhoto() throws Exception {
        CameraModule module = new CameraModule();
        // The mode value 0 goes to both takeWithModule and takePhoto, and the file name goes to
        // both takePhoto and assertPhoto, so keep each pair matched when editing.
        assertPhoto(takeWithModule(module, 0, callback -> module.takePhoto("i.jpg", 0, 50, callback)), "i.jpg");
    }

    @Test
    public void takePhotoInFragmentsOverTheHostAnswersWithTheCompressedPhoto() throws Exception {
        CameraModule module = new CameraModule();
        assertPhoto(takeWithModule(module, 1, callback -> module.takePhoto("j.jpg", 1, 50, callback)), "j.jpg");
    }
}
