/*
 * Drives NativeModule's three photo calls, takePhoto through the system camera plus takePhotoComp
 * and takePhoto2Comp, under Robolectric, with CameraDevice's shadow camera producing JPEG bytes.
 * The success cases use mode 0 for a camera screen and mode 1 for fragments over the host, as the
 * test names pair them. The failure test first refuses the permission request for each call. It
 * then grants the permissions and makes each path lose its picture, and checks that all six
 * answers carry code -1 with their messages in order.
 */
package com.melritro.marketing.portal.module;

import static com.melritro.marketing.assistant.cameraxlib.CameraDevice.assertPhoto;
import static com.melritro.marketing.assistant.cameraxlib.CameraDevice.takeWithModule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;

import com.melritro.marketing.assistant.cameraxlib.CameraDevice;
import com.melritro.marketing.lib_basic.utils.Constants;
import com.melritro.marketing.portal.R;

import java.io.File;
import java.io.OutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraDevice.ShadowJpegCamera.class)
public class NativeModuleCameraTest {

    @Test
    public void takePhotoCompOnTheCameraScreenAnswersWithTheCompressedPhoto() throws Exception {
        NativeModule module = new NativeModule();
        // takeWithModule gets the module, the mode and a lambda that makes the call with the
        // callback it supplies; assertPhoto checks the result against the requested file name.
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

    @Test
    public void takePhotoWithTheSystemCameraAnswersWithTheCompressedPhoto() throws Exception {
        NativeModule module = new NativeModule();
        // Unlike refuse, which passes false and must answer a permission request, this host lets
        // takePhoto go straight to the camera intent.
        FragmentActivity host = CameraDevice.host(module, true);
        CameraDevice.Answers answers = new CameraDevice.Answers();
        module.takePhoto("e.jpg", 50, answers);
        Intent camera = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the system camera writes its picture to the FileProvider Uri it was given
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.melritro.marketing.assistant.FileProvider", output.getAuthority());
        // Writing JPEG bytes through the content resolver does what the camera app would do, so
        // the module finds a real picture when the result arrives.
        try (OutputStream out = host.getContentResolver().openOutputStream(output)) {
            out.write(CameraDevice.jpeg());
        }
        module.onActivityResult(NativeModule.RESQUEST_CODE_CARMAL, Activity.RESULT_OK, null);
        assertPhoto(answers.await(), "e.jpg");
    }

    /** The call on a new host screen whose user refuses the camera: Android's request is the only screen started. */
    private static FragmentActivity refuse(NativeModule module, Runnable take) {
        FragmentActivity host = CameraDevice.host(module, false);
        take.run();
        ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
        // Every requested permission is answered as denied, in the order asked, and the result
        // goes straight to the host.
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        CameraDevice.idle();
        // The only started activity is the permission request itself: the null after it shows no
        // camera intent followed, and the missing take button shows no camera screen or fragments
        // were inflated.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(host).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(host).getNextStartedActivityForResult());
        assertNull(host.findViewById(R.id.btn_camera_take));
        return host;
    }

    @Test
    public void aDeniedCameraAnswersMinusOneAndOpensNoCameraAndAMissingPhotoAnswersMinusOne() throws Exception {
        NativeModule module = new NativeModule();
        CameraDevice.Answers answers = new CameraDevice.Answers();
        // the system camera, CameraCustomManager's fragments and CameraCustom2Manager's camera screen
        refuse(module, () -> module.takePhoto("f.jpg", 50, answers));
        // The toast is read right after the system-camera refusal, because a later toast would
        // replace the latest one.
        assertEquals("请重启APP, 并在权限获取时同意授权", ShadowToast.getTextOfLatestToast());
        refuse(module, () -> module.takePhotoComp("f.jpg", 1, 50, answers));
        FragmentActivity host = refuse(module, () -> module.takePhoto2Comp("f.jpg", 0, 50, answers));
        assertEquals(3, answers.list.size());

        // Permissions are granted on the shared application, so every later host and call reaches
        // its camera.
        shadowOf(host.getApplication()).grantPermissions(CameraDevice.CAMERA_PERMISSIONS);
        // the system camera wrote nothing
        module.takePhoto("f.jpg", 50, answers);
        module.onActivityResult(NativeModule.RESQUEST_CODE_CARMAL, Activity.RESULT_OK, null);
        // the camera screen's result names a file that is gone
        module.takePhotoComp("g.jpg", 0, 50, answers);
        File gone = new File(Constants.get_PHOTO_PATH(host), "gone.jpg");
        // Unlike the system-camera result, resultCode here is RESQUEST_CODE_CARMAL and the picture
        // travels as the intent's data Uri.
        module.onActivityResult(NativeModule.RESQUEST_CODE_CARMAL, NativeModule.RESQUEST_CODE_CARMAL, new Intent().setData(Uri.fromFile(gone)));
        // the picture is gone before the user confirms it in the fragments
        module.takePhoto2Comp("h.jpg", 1, 50, answers);
        CameraDevice.idle();
        host.findViewById(R.id.btn_camera_take).performClick();
        CameraDevice.idle();
        // The capture is saved as ori_ plus the requested name; assertTrue proves it existed
        // before it is deleted, so confirm finds nothing to compress.
        assertTrue(new File(Constants.get_PHOTO_PATH(host), "ori_h.jpg").delete());
        host.findViewById(R.id.btn_photo_confirm).performClick();

        // All six answers must be failures. Messages come in answer order: three refusals, then
        // the system camera, the camera screen and the fragments, the last two with suffixes 3 and
        // 2.
        String[] messages = new String[answers.list.size()];
        for (int i = 0; i < messages.length; i++) {
            assertEquals(-1, answers.list.get(i).getIntValue("code"));
            messages[i] = answers.list.get(i).getString("msg");
        }
        assertEquals(Arrays.asList("请检查拍照权限是否打开", "请检查拍照权限是否打开", "请检查拍照权限是否打开",
                "照片保存失败, 请检查存储权限是否打开", "照片保存失败, 请检查存储权限是否打开3",
                "照片保存失败, 请检查存储权限是否打开2"), Arrays.asList(messages));
    }
}
