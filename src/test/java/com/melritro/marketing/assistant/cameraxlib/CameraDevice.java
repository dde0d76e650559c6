package com.melritro.marketing.assistant.cameraxlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.melritro.marketing.lib_basic.utils.Constants;
import com.melritro.marketing.portal.R;
import com.ralnera.photos.uniapp.ui.activity.CameraX2NewActivity;

import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Plays the devices and the host in the camera jobs' tests: the camera (its shutter gives a JPEG made
 * here), the user's clicks on the camera screens, and the uni host that creates a module and forwards
 * activity results to it.
 */
public class CameraDevice {
    /**
     * Granted before a camera screen opens; host() and MainActivityCameraTest both grant exactly
     * this set.
     */
    public static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Robolectric's camera hands takePicture an empty array; this one's shutter gives a real JPEG. */
    @Implements(Camera.class)
    public static class ShadowJpegCamera extends ShadowCamera {
        /**
         * The real Camera is handed back with the picture, as Android passes it to the callback.
         */
        @RealObject
        private Camera mRealCamera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only the jpeg callback is called: shutter and raw never are, and a null jpeg
            // callback throws here.
            jpeg.onPictureTaken(jpeg(), mRealCamera);
        }
    }

    /**
     * 1280x960 at quality 90. assertPhoto's widths of 640 and 320 come from this size, and it
     * compares the camera file's length with a fresh call, so every call must encode to the same
     * bytes.
     */
    public static byte[] jpeg() {
        Bitmap bitmap = Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    public static void idle() {
        // Runs only what is queued on the main looper; background work is waited for by await.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user takes the picture and confirms it on whichever screen shows the camera. */
    public static void shoot(Activity screen) {
        // Lets whatever the screen posted while starting run before the first click.
        idle();
        screen.findViewById(R.id.btn_camera_take).performClick();
        idle();
        screen.findViewById(R.id.btn_photo_confirm).performClick();
        idle();
    }

    /** Runs the CameraX2NewActivity screen the opener started, and Android hands its result back. */
    public static Instrumentation.ActivityResult shootOnCameraScreen(Activity opener) {
        // Consumes the started intent, so a second call sees the next one; if nothing was started
        // this throws.
        ShadowActivity.IntentForResult started = shadowOf(opener).getNextStartedActivityForResult();
        assertEquals(CameraX2NewActivity.RESQUEST_CODE_CARMAL, started.requestCode);
        Activity screen = Robolectric.buildActivity(CameraX2NewActivity.class, started.intent).setup().get();
        shoot(screen);
        // The confirm click must finish the screen, or there is no result to hand back.
        assertTrue(screen.isFinishing());
        int code = shadowOf(screen).getResultCode();
        Intent data = shadowOf(screen).getResultIntent();
        // Reaches only the opener activity's onActivityResult; a module gets it through
        // takeWithModule.
        shadowOf(opener).receiveResult(started.intent, code, data);
        return new Instrumentation.ActivityResult(code, data);
    }

    /** The uni host's screen with the module it created; camera permissions granted when asked for. */
    public static FragmentActivity host(UniModule module, boolean granted) {
        // With granted false, permissions are left as they were, not revoked.
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA_PERMISSIONS);
        }
        // FileProvider keeps its roots for the process, but each Robolectric test has its own files folder
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The module's screen work goes through this host, as in the uni host.
        module.setSDKInstance(new AbsSDKInstance(host));
        return host;
    }

    /** A module's camera job from its call to its answer: activiey 0 the camera screen, else the fragments. */
    public static JSONObject takeWithModule(UniModule module, int activiey, Consumer<UniJSCallback> take) throws Exception {
        FragmentActivity host = host(module, true);
        Answers answers = new Answers();
        // take must start its job before returning, since the camera screen's intent is read right
        // after.
        take.accept(answers);
        if (activiey == 0) {
            Instrumentation.ActivityResult result = shootOnCameraScreen(host);
            // Forwards the result the way the uni host does; Robolectric's delivery stops at the
            // activity.
            module.onActivityResult(CameraX2NewActivity.RESQUEST_CODE_CARMAL, result.getResultCode(), result.getResultData());
        } else {
            shoot(host);
        }
        return answers.await();
    }

    /** Compression runs on Schedulers.io(): idles the main looper until the answer is there. */
    public static <T> T await(Supplier<T> answer) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            idle();
            // null means "not yet", so a supplier must never answer null once it is done.
            T value = answer.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no answer");
    }

    /** code 0, the compressed photo and its thumbnail under the photo folder, the camera file's date and size. */
    public static void assertPhoto(JSONObject answer, String name) {
        // The whole answer is the message, so a failed call shows its error.
        assertEquals(answer.toJSONString(), 0, answer.getIntValue("code"));
        JSONObject data = answer.getJSONObject("data");
        String dir = Constants.get_PHOTO_PATH(RuntimeEnvironment.getApplication());
        assertEquals(dir + "/" + name, data.getString("url"));
        assertEquals(dir + "/small_" + name, data.getString("urlSmall"));
        // 1280x960 capped at 640x480, then the 160x160 thumbnail: Compressor subsamples by powers of two
        assertEquals(640, widthOf(data.getString("url")));
        assertEquals(320, widthOf(data.getString("urlSmall")));
        // The camera's file keeps the "ori_" prefix and the shutter's bytes unchanged.
        File original = new File(dir, "ori_" + name);
        assertEquals(jpeg().length, original.length());
        assertEquals(original.length(), data.getLongValue("originalPhotoSize"));
        assertEquals(original.lastModified(), data.getLongValue("lastModified"));
    }

    private static int widthOf(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads the header only; an undecodable file gives -1.
        BitmapFactory.decodeFile(path, options);
        return options.outWidth;
    }

    /** The mini-program's callback: keeps what the module answers. */
    public static class Answers implements UniJSCallback {
        /**
         * Every answer is kept, in arrival order.
         */
        public final List<JSONObject> list = new ArrayList<>();

        @Override
        public void invoke(Object data) {
            list.add((JSONObject) data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            // Keep-alive answers count the same as final ones.
            invoke(data);
        }

        public JSONObject await() throws InterruptedException {
            // Only the first answer is returned; later ones stay in list.
            return CameraDevice.await(() -> list.isEmpty() ? null : list.get(0));
        }
    }
}
