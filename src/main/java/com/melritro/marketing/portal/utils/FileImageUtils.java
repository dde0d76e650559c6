/*
 * Reads metadata of image files and lists launcher activities, and each helper catches its own
 * exceptions. The metadata helpers return 0 when the file is missing or any call throws, so
 * callers get a zero value instead of an error. Those failures are logged through CBLogger.
 */
package com.melritro.marketing.portal.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.os.UserHandle;
import android.util.Log;

import com.melritro.marketing.lib_log.logger.CBLogger;

import java.io.File;
import java.util.List;

public class FileImageUtils {
    /**
     * Same as getLastModifiedFile but starting from a path; a missing file gives 0, while the logs
     * still print its absolute path.
     */
    public static long getLastModified(String imgPath) {
        long lastModified = 0;
        try {
            File imgFile = new File(imgPath);
            if(imgFile.exists()){
                lastModified = imgFile.lastModified();
            }
            Log.d("lastModified",imgFile.exists()+"=getAbsolutePath="+imgFile.getAbsolutePath());
            Log.d("lastModified","lastModified="+imgFile.lastModified());
        }catch (Exception e){
            CBLogger.d("文件创建日期查询事变=getLastModified=="+e);
        }
        return lastModified;
    }
    /**
     * A null file throws inside the try and is caught, which gives 0.
     */
    public static long getLastModifiedFile(File imgFile) {
        long lastModified = 0;
        try {
            if(imgFile.exists()){
                lastModified = imgFile.lastModified();
            }
            Log.d("lastModified",imgFile.exists()+"=getAbsolutePath="+imgFile.getAbsolutePath());
            Log.d("lastModified","lastModified="+imgFile.lastModified());
        }catch (Exception e){
            CBLogger.d("文件创建日期查询事变=getLastModified=="+e);
        }
        return lastModified;
    }

    public static long getFileSize(File imgFile) {
        long originalPhotoSize = 0;
        try {
            // Only an existing regular file counts, so a directory or a missing path gives size 0.
            if(imgFile.exists()&&imgFile.isFile()){
                originalPhotoSize = imgFile.length();
            }
        }catch (Exception e){
            CBLogger.d("记录文件大小=length==exception="+e);
        }
        return originalPhotoSize;
    }



    public static void getLauncherApps(Context mContext){
        try {
            LauncherApps launcherApps = (LauncherApps)mContext.getSystemService(Context.LAUNCHER_APPS_SERVICE);
            UserHandle currentUserHandle = android.os.Process.myUserHandle();
            // A null package asks for the launcher activities of every package for the current
            // user.
            List<LauncherActivityInfo> activityList = launcherApps.getActivityList(null, currentUserHandle);
            for (LauncherActivityInfo activityInfo : activityList) {
                PackageManager pm = mContext.getPackageManager();

                Intent intent = new Intent();
                intent.setComponent(activityInfo.getComponentName());


                // A package that cannot be resolved throws NameNotFoundException, which ends the
                // whole loop through the outer catch.
                String appName = pm.getApplicationLabel(
                        pm.getApplicationInfo(activityInfo.getApplicationInfo().packageName, 0)
                ).toString();

                String activityName = activityInfo.getComponentName().getClassName();
                System.out.println("App Name: " + appName + ", Activity Name: " + activityName);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
