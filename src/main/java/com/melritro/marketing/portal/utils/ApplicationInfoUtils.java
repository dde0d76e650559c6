/*
 * Lists every app the package manager returns and builds one AppInfoBean per app with its label,
 * package name, version name and version code. The version helpers each look the package up again
 * and fall back to 0 or null when it cannot be found. An exception anywhere in the loop ends it,
 * and the entries built so far are returned.
 */
package com.melritro.marketing.portal.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.melritro.marketing.lib_basic.bsae.GodApplication;
import com.melritro.marketing.portal.bean.AppInfoBean;

import java.util.ArrayList;
import java.util.List;

public class ApplicationInfoUtils {

    public static List<AppInfoBean> getApplicationInfoDataList() {

        List<AppInfoBean> mAppInfoBeanDataList = new ArrayList<>();

        try {
            Context context = GodApplication.getInstance();
            PackageManager packageManager = GodApplication.getInstance().getPackageManager();
            // Flag 0 asks for the basic ApplicationInfo of each installed package, without extra
            // metadata.
            List<ApplicationInfo> installedApps = packageManager.getInstalledApplications(0);

            for (ApplicationInfo appInfo : installedApps) {
                CharSequence appLabel = packageManager.getApplicationLabel(appInfo);
                String appName = appLabel.toString();
                String packageName = appInfo.packageName;

                // Each helper makes its own getPackageInfo call, so a package removed mid-loop
                // yields version code 0 and a null name instead of an exception.
                String versionName = versionName(context, packageName);
                int versionCode = versionCode(context, packageName);
                Log.e("TAG", "allPackage: appInfo==" + JSON.toJSONString(appInfo));
                Log.e("TAG", "allPackage: getAppName==" + appLabel);
                isSystemApplication(context, packageName);
                AppInfoBean mAppInfoBean = new AppInfoBean();
                mAppInfoBean.setAppName(appName);
                mAppInfoBean.setPackageName(packageName);
                mAppInfoBean.setVersionName(versionName);
                mAppInfoBean.setVersionCode(versionCode);
                mAppInfoBeanDataList.add(mAppInfoBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On failure the list is still returned, possibly empty or partial, but never null.
        return mAppInfoBeanDataList;
    }


    //获取版本代号
    public static int versionCode(Context context, String targetPackageName) {
        //获取包的管理者
        PackageManager pm = context.getPackageManager();
        // Stays 0 when the package cannot be found.
        int versionCode = 0;
        try {
            //获取指定包的信息
            PackageInfo packageInfo = pm.getPackageInfo(targetPackageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    //获取版本名
    public static String versionName(Context context, String targetPackageName) {
        //获取包的管理者
        PackageManager pm = context.getPackageManager();
        // Stays null when the package is not found, and can also be null when the package declares
        // no version name.
        String versionName = null;
        try {
            //获取指定包的信息
            PackageInfo packageInfo = pm.getPackageInfo(targetPackageName, 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }


    //判断某个包是否是系统应用
    public static boolean isSystemApplication(Context context, String targetPackageName) {
        //获取包的管理者
        PackageManager packageManager = context.getPackageManager();
        try {
            //获取指定包的信息
            PackageInfo packageInfo = packageManager.getPackageInfo(targetPackageName, PackageManager.GET_CONFIGURATIONS);
            // Tests the FLAG_SYSTEM bit in the package's flags; an unknown package counts as not a
            // system app.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                //为系统应用
                return true;
            } else {
                //不是系统应用
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

}
