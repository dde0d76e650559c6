/*
 * Runs a two-step capture screen inside one activity: a camera fragment and then a preview
 * fragment take turns in R.id.container. A caller starts it through getInstance and gets its
 * answer back through onActivityResult. onCreate turns the passed file name into an output path
 * and shows the camera. A taken photo's Uri opens the preview. From the preview, choosing the
 * photo returns the Uri and closes the activity, while cancelling rebuilds the camera. Cancelling
 * in the camera closes the activity with no result set.
 */
package com.ralnera.photos.uniapp.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melritro.marketing.assistant.cameraxlib.CameraX2NewFragment;
import com.melritro.marketing.assistant.cameraxlib.OnMediaListener;
import com.melritro.marketing.assistant.cameraxlib.Photo2NewFragment;
import com.melritro.marketing.assistant.cameraxlib.analysis.QrCodeParser;
import com.melritro.marketing.assistant.cameraxlib.core.CameraOption;
import com.melritro.marketing.assistant.cameraxlib.core.OnCameraListener;
import com.melritro.marketing.lib_basic.bsae.GodApplication;
import com.melritro.marketing.lib_basic.utils.Constants;
import com.melritro.marketing.portal.R;
import com.ralnera.photos.uniapp.utils.FileUtils;

public class CameraX2NewActivity extends AppCompatActivity {
    private CameraX2NewFragment mCameraX2NewFragment;
    private static final String CAMERA_FRAGMENT = "camera_fragment";
    public static final String OUT_FILE_PATH = "out_file_path";
    public static final String OUT_FILE_NAME = "out_file_name";
    private String mPhotoName;

    private String outPath;
    private QrCodeParser mQrCodeParser;

    public static final int RESQUEST_CODE_CARMAL = 11;
    /**
     * Puts the same name under both extra keys, but onCreate reads only OUT_FILE_NAME. The
     * caller's onActivityResult gets 11 as the request code, and finishWithData also sets 11 as
     * the result code.
     */
    public static final void getInstance(FragmentActivity mContext, String mOriPhotoName) {
        Intent intentNew = new Intent(mContext, CameraX2NewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(CameraX2NewActivity.OUT_FILE_PATH, mOriPhotoName);
        bundle.putString(CameraX2NewActivity.OUT_FILE_NAME, mOriPhotoName);
        intentNew.putExtras(bundle);
        intentNew.addFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivityForResult(intentNew, RESQUEST_CODE_CARMAL);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("CameraX2NewActivity", "=onCreate=");
        setContentView(R.layout.activity_camerax);
        // Needs the extras bundle that getInstance sets up; the name it holds decides where the
        // camera writes its output.
        Bundle bundle = getIntent().getExtras();
        mPhotoName = bundle.getString(OUT_FILE_NAME);
        String PHOTO_PATH = Constants.get_PHOTO_PATH(GodApplication.getInstance());
        // Computed once per activity creation and reused every time enterCameraX2NewFragment
        // rebuilds the camera after a preview cancel.
        outPath = FileUtils.createFilePath(PHOTO_PATH, mPhotoName);
        enterCameraX2NewFragment();
    }

    /**
     * Creates a new camera fragment on each call. replace then drops whatever the container holds,
     * including the preview fragment when the user comes back from it.
     */
    public void enterCameraX2NewFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Log.d("CameraX2NewActivity", "onActivityResult=outPath=>" + outPath);
        CameraOption option = new CameraOption.Builder(1)
                .outPath(outPath)
                .analysisImg(false)
                .faceFront(false)
                .build();
        Bundle bundle = new Bundle();
        // The options go into the fragment's argument bundle, but the listener below is set on the
        // instance, not in the bundle.
        bundle.putSerializable("key_camera_option", option);
        mCameraX2NewFragment = CameraX2NewFragment.getInstance(bundle);
        mCameraX2NewFragment.setOnCameraListener(mOnCameraListener);
        ft.replace(R.id.container, mCameraX2NewFragment, CAMERA_FRAGMENT);
        ft.commit();
    }

    /**
     * 拍照手动处理
     */
    private OnCameraListener mOnCameraListener = new OnCameraListener() {
        @Override
        public void onTaken(Uri uri) {
            mCameraX2NewFragment.hidePanel(false);
            enterPhotoFragment(uri);
        }

        @Override
        public void onCancel() {
            CameraX2NewActivity.this.finish();
        }
    };

    /**
     * Shows the taken photo. The fragment has no tag and goes on no back stack, so leaving the
     * preview depends on mOnMediaListener.
     */
    public void enterPhotoFragment(Uri fileUri) {
        Log.i("YY", "enterPhotoFragment==uri==" + fileUri);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_photo_uri", fileUri);
        Photo2NewFragment photoFragment = Photo2NewFragment.getInstance(bundle);
        // Sets the same bundle again that getInstance received.
        photoFragment.setArguments(bundle);
        photoFragment.setOnMediaListener(mOnMediaListener);
        fragmentTransaction.replace(R.id.container, photoFragment);
        fragmentTransaction.commit();
    }

    /**
     * Ignores load status. A selection ends the activity with data, and a cancel goes back to a
     * new camera fragment.
     */
    private OnMediaListener mOnMediaListener = new OnMediaListener() {

        @Override
        public void onMediaLoad(boolean succ) {
        }

        @Override
        public void onPhotoSelect(Uri uri) {
            finishWithData(uri);
        }

        @Override
        public void onCancel() {
            enterCameraX2NewFragment();
        }
    };

    /**
     * The Uri is carried in the intent's data field, and the result code is RESQUEST_CODE_CARMAL
     * rather than a standard result constant.
     */
    private void finishWithData(Uri uri) {
        Log.i("YY", "finishWithData==uri==" + uri);
        Intent intent = new Intent();
        intent.setData(uri);
        setResult(RESQUEST_CODE_CARMAL, intent);
        finish();
    }
}
