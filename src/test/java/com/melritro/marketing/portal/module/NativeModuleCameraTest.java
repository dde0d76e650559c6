package com.melritro.marketing.portal.module;

import static com.melritro.marketing.assistant.cameraxlib.CameraDevice.assertPhoto;
import static com.melritro.marketing.assistant.cameraxlib.CameraDevice.takeWithModule;
import static org.junit.Assert.assertEquals;

import com.melritro.marketing.assistant.cameraxlib.CameraDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraDevice.ShadowJpegCamera.class)
public class NativeModuleCameraTest {

    @Test
    public void takePhotoCompOnTheCameraScreenAnswersWithTheCompressedPhoto() throws Exception {
        NativeModule module = new NativeModule();
        assertPhoto(takeWithModule(module, 0, callback -> module.takePhotoComp("a.jpg", 0, 50, callback)), "a.jpg");
    }

    @Test
    public void takePhotoCompInFragmentsOverTheHostAnswersWithTheCompressedPhoto() throws Exception {
        NativeModule module = new NativeModule();
        assertPhoto(takeWithModule(module, 1, callback -> module.takePhotoComp("b.jpg", 1, 50, callback)), "b.jpg");
    }

    @Test
    public void takePhoto2CompOnTheCameraScreenAnswersWithTheCompressedPhoto() throws Exception {
        NativeModule module = new NativeModule();
        assertPhoto(takeWithModule(module, 0, callback -> module.takePhoto2Comp("c.jpg", 0, 50, callback)), "c.jpg");
    }

    @Test
    public void takePhoto2CompInFragmentsOverTheHostAnswersWithTheCompressedPhoto() throws Exception {
        NativeModule module = new NativeModule();
        assertPhoto(takeWithModule(module, 1, callback -> module.takePhoto2Comp("d.jpg", 1, 50, callback)), "d.jpg");
    }
}
