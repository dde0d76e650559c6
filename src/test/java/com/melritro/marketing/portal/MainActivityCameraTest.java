/*
 * Drives MainActivity's two photo buttons end to end. With camera permissions granted, a click
 * starts the camera screen. CameraDevice then shoots and confirms there and hands the result back
 * to MainActivity. The answer that the button's callback logs under tag YYY is parsed and checked
 * by assertPhoto. NATIVE graphics mode lets the bitmaps really encode and decode, and
 * ShadowJpegCamera makes the shutter give a real JPEG.
 */
package com.melritro.marketing.portal;

import static com.melritro.marketing.assistant.cameraxlib.CameraDevice.assertPhoto;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melritro.marketing.assistant.cameraxlib.CameraDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraDevice.ShadowJpegCamera.class)
public class MainActivityCameraTest {

    @Test
    public void takePhotosButtonAnswersWithTheCompressedPhoto() throws Exception {
        // Both buttons are expected to store the photo as dddd.png.
        assertPhoto(takeWithButton(R.id.btn_takephotos), "dddd.png");
    }

    @Test
    public void takePHotosButtonAnswersWithTheCompressedPhoto() throws Exception {
        assertPhoto(takeWithButton(R.id.btn_takep_hotos), "dddd.png");
    }

    /**
     * Returns the first logged answer. CameraDevice.await idles the main looper and polls 400
     * times at 25 ms, about 10 seconds, because compression finishes off the main thread.
     */
    private JSONObject takeWithButton(int button) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CameraDevice.CAMERA_PERMISSIONS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(button).performClick();
        CameraDevice.shootOnCameraScreen(main);
        // the buttons' callbacks log what they are given
        return CameraDevice.await(() -> ShadowLog.getLogsForTag("YYY").stream()
                .filter(log -> log.msg.startsWith("invoke===="))
                .map(log -> JSON.parseObject(log.msg.substring("invoke====".length())))
                .findFirst().orElse(null));
    }
}
