// Stand-in for the push uni plug-in's helper (the plug-in is not served by any registry reached here): it
// reads the app's push settings from the manifest's meta-data.
package cn.jiguang.uniplugin_jpush.helper;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class JPushHelper {
    public static String appKey;
    public static String channel;

    public static void initJPushConfig(PackageManager packageManager, String packageName) throws PackageManager.NameNotFoundException {
        ApplicationInfo info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        Bundle metaData = info.metaData != null ? info.metaData : new Bundle();
        appKey = metaData.getString("JPUSH_APPKEY");
        channel = metaData.getString("JPUSH_CHANNEL");
    }
}
