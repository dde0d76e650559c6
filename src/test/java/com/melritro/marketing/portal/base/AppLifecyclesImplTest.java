/*
 * Checks that booting the application registers NativeModule under "CRBR-NATIVE", and that the
 * mini-program SDK's menu button acts only on mini-programs held in
 * MainWebViewActivity.mUniMPCaches. A fake IUniMP records each hide or close it receives, so their
 * order can be asserted. The entry is removed at the end because the cache is static and other
 * tests share it.
 */
package com.melritro.marketing.portal.base;

import static org.junit.Assert.assertEquals;

import com.melritro.marketing.portal.MainWebViewActivity;
import com.melritro.marketing.portal.module.NativeModule;
import com.taobao.weex.WXSDKEngine;

import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.sdk.Interface.IUniMP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppLifecyclesImplTest {

    @Test
    public void bootRegistersNativeModuleAndTheCapsuleMenuHidesOrClosesCachedMiniPrograms() {
        // Robolectric has booted GodApplication from the manifest: AppDelegate -> AppLifecyclesImpl.onCreate
        assertEquals(NativeModule.class, WXSDKEngine.getModuleClass("CRBR-NATIVE"));

        // Each hideUniMP or closeUniMP call appends here, and since List.add returns true the fake
        // always reports success.
        final List<String> calls = new ArrayList<>();
        MainWebViewActivity.mUniMPCaches.put("__UNI__MENU", new IUniMP() {
            @Override
            public String getAppid() {
                return "__UNI__MENU";
            }

            @Override
            public boolean hideUniMP() {
                return calls.add("hide");
            }

            @Override
            public boolean closeUniMP() {
                return calls.add("close");
            }
        });
        DCUniMPSDK sdk = DCUniMPSDK.getInstance();
        sdk.clickMenuButton("__UNI__MENU", "kh");
        sdk.clickMenuButton("__UNI__MENU", "enterBackground");
        sdk.clickMenuButton("__UNI__MENU", "closeUniMP");
        // a mini-program that is not cached is left alone
        sdk.clickMenuButton("__UNI__OTHER", "closeUniMP");
        // Both "kh" and "enterBackground" hide, "closeUniMP" closes, and the uncached id adds
        // nothing, giving exactly three calls.
        assertEquals(Arrays.asList("hide", "hide", "close"), calls);
        MainWebViewActivity.mUniMPCaches.remove("__UNI__MENU");
    }
}
