/*
 * Application start-up hooks: onCreate configures JPush, registers NativeModule with Weex under
 * CRBR-NATIVE, initialises the uni mini-program SDK with a capsule menu holding one extra item,
 * and installs the capsule-menu click handler. That handler finds the open mini-program by appid
 * in MainWebViewActivity's static cache and hides it for the background and extra items or closes
 * it for the close item. attachBaseContext and onTerminate do nothing.
 */
package com.melritro.marketing.portal.base;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import cn.jiguang.uniplugin_jpush.helper.JPushHelper;

import com.melritro.marketing.lib_basic.bsae.AppLifecycles;
import com.melritro.marketing.lib_basic.bsae.GodApplication;
import com.melritro.marketing.portal.MainWebViewActivity;
import com.melritro.marketing.portal.module.NativeModule;
import com.taobao.weex.WXSDKEngine;

import io.dcloud.feature.sdk.DCSDKInitConfig;
import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.sdk.Interface.IDCUniMPPreInitCallback;
import io.dcloud.feature.sdk.Interface.IMenuButtonClickCallBack;
import io.dcloud.feature.sdk.MenuActionSheetItem;

import java.util.ArrayList;
import java.util.List;

public class AppLifecyclesImpl implements AppLifecycles {
    @Override
    public void attachBaseContext(Context base) {
    }

    @Override
    public void onCreate(Application application) {
        // Both calls share one try, so a JPush setup failure also skips the Weex module
        // registration; either failure is only printed and start-up continues.
        try {
            JPushHelper.initJPushConfig(GodApplication.getInstance().getPackageManager(),GodApplication.getInstance().getPackageName());
            WXSDKEngine.registerModule("CRBR-NATIVE", NativeModule.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The id kh is the string the menu click handler below matches to treat this item like the
        // background button.
        MenuActionSheetItem itemCSDD = new MenuActionSheetItem("有疑问?点击返回营销门户咨询客服","kh");
        List<MenuActionSheetItem> sheetItemsList = new ArrayList<MenuActionSheetItem>();
        sheetItemsList.add(itemCSDD);

        Log.i("unimp","onCreate----");
        // 设置配置信息
        DCSDKInitConfig config = new DCSDKInitConfig.Builder()
                .setCapsule(true)
                .setMenuDefFontSize("16px")
                .setMenuDefFontColor("#000000")
                .setMenuDefFontWeight("normal")
                .setMenuActionSheetItems(sheetItemsList)
                .setEnableBackground(false)
                .setUniMPFromRecents(true)
                .build();

        // 初始化uni小程序SDK
        DCUniMPSDK.getInstance().initialize(application, config, new IDCUniMPPreInitCallback() {
            @Override
            public void onInitFinished(boolean success) {
                // A failed initialisation is only logged here.
                Log.i("unimp","onInitFinished----"+success);
            }
        });

        // This handler is installed right after initialize is called, not from inside
        // onInitFinished.
        DCUniMPSDK.getInstance().setDefMenuButtonClickCallBack(new IMenuButtonClickCallBack() {
            @Override
            public void onClick(String appid, String id) {
                // Hiding keeps the app in the cache; closing does not remove its entry either, so
                // a stale handle stays until the same appid is opened again and replaces it. An
                // appid missing from the cache is ignored.
                if(id.equals("enterBackground") || id.equals("kh")){
                    // MainWebViewActivity's static cache holds the apps opened from either screen.
                    if(MainWebViewActivity.mUniMPCaches != null && MainWebViewActivity.mUniMPCaches.get(appid) != null){
                        MainWebViewActivity.mUniMPCaches.get(appid).hideUniMP(); //默认的隐藏按钮，支持隐藏到后台
                    }
                } else if(id.equals("closeUniMP")) {
                    if(MainWebViewActivity.mUniMPCaches != null && MainWebViewActivity.mUniMPCaches.get(appid) != null){
                        MainWebViewActivity.mUniMPCaches.get(appid).closeUniMP(); //默认的关闭按钮，支持关闭
                    }
                }

            }
        });
    }

    @Override
    public void onTerminate(Application application) {
    }
}
