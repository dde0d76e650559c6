// Stand-in for the uni mini-program SDK's entry point (the SDK and its runtime are not served by any
// registry). It plays the host's part without rendering: opening records a handle for the app id,
// releasing a wgt really unzips it into the app's run path, and a capsule-menu press reaches the app's
// callback.
package io.dcloud.feature.sdk;

import android.content.Context;
import android.content.Intent;

import io.dcloud.feature.sdk.Interface.IDCUniMPPreInitCallback;
import io.dcloud.feature.sdk.Interface.IMenuButtonClickCallBack;
import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.unimp.config.IUniMPReleaseCallBack;
import io.dcloud.feature.unimp.config.UniMPReleaseConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DCUniMPSDK {
    private static final DCUniMPSDK sInstance = new DCUniMPSDK();
    private Context mContext;
    private DCSDKInitConfig mConfig;
    private IMenuButtonClickCallBack mMenuCallBack;

    public static DCUniMPSDK getInstance() {
        return sInstance;
    }

    public void initialize(Context context, DCSDKInitConfig config, IDCUniMPPreInitCallback callback) {
        mContext = context.getApplicationContext();
        mConfig = config;
        callback.onInitFinished(true);
    }

    public IUniMP openUniMP(Context context, String appid) throws Exception {
        if (mConfig == null) {
            throw new IllegalStateException("uni-app SDK is not initialized");
        }
        // Only returns a handle and shows nothing, unlike the SDK, which opens the mini-program's
        // screen.
        return new UniMP(appid);
    }

    public String getAppBasePath(Context context) {
        return new File(context.getFilesDir(), "apps").getAbsolutePath() + "/";
    }

    /** Unzips the wgt into {@code <base>/<appId>/www/}; code 1 when done, -1 with the reason otherwise. */
    public void releaseWgtToRunPath(String appId, UniMPReleaseConfiguration configuration, IUniMPReleaseCallBack callBack) {
        File www = new File(getAppBasePath(mContext) + appId + "/www");
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(configuration.wgtPath))) {
            int entries = 0;
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; entries++) {
                File out = new File(www, entry.getName());
                if (!out.getCanonicalPath().startsWith(www.getCanonicalPath() + File.separator)) {
                    throw new IOException("entry outside the run path: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    copy(zip, os);
                }
            }
            if (entries == 0) {
                throw new IOException("not a wgt: " + configuration.wgtPath);
            }
            callBack.onCallBack(1, "release success");
        } catch (IOException e) {
            callBack.onCallBack(-1, e.toString());
        }
    }

    public void startActivityForUniMPTask(String appid, Intent intent) {
        mContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void setDefMenuButtonClickCallBack(IMenuButtonClickCallBack callBack) {
        mMenuCallBack = callBack;
    }

    /** What the host does when a user presses a capsule-menu item: its own items or one the app added. */
    public void clickMenuButton(String appid, String id) {
        boolean shown = Arrays.asList("enterBackground", "closeUniMP").contains(id);
        for (MenuActionSheetItem item : mConfig.menuActionSheetItems) {
            shown |= item.id.equals(id);
        }
        if (!shown) {
            throw new IllegalArgumentException("no capsule-menu item " + id);
        }
        mMenuCallBack.onClick(appid, id);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
    }

    /**
     * Keeps only a showing flag: hiding and closing change nothing on screen, unlike the SDK's
     * handle, which sends the mini-program's screen to the back or finishes it.
     */
    private static class UniMP implements IUniMP {
        private final String mAppid;
        private boolean mShowing = true;

        UniMP(String appid) {
            mAppid = appid;
        }

        @Override
        public String getAppid() {
            return mAppid;
        }

        @Override
        public boolean hideUniMP() {
            boolean was = mShowing;
            mShowing = false;
            return was;
        }

        @Override
        public boolean closeUniMP() {
            mShowing = false;
            return true;
        }
    }
}
