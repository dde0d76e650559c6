/*
 * Calls NativeModule's restartUniMP and closeUniMP the way a mini-program would. The module class
 * registered under CRBR-NATIVE is created by reflection and bound to a running
 * MainWebViewActivity, and its answers are collected through a UniJSCallback. Restart must cache
 * the app id in the shared static map and start LoadingActivity. Close must leave the cached
 * instance with nothing to hide, and its answer must carry code 0.
 */
package com.melritro.marketing.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;
import com.melritro.marketing.portal.module.NativeModule;
import com.taobao.weex.WXSDKEngine;

import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainWebViewActivityTest {

    @Test
    public void restartUniMPFromNativeModuleOpensAndCachesItAndCloseUniMPClosesIt() throws Exception {
        ActivityController<MainWebViewActivity> screen = Robolectric.buildActivity(MainWebViewActivity.class).setup();
        // the mini-program host creates the registered module with its SDK instance
        NativeModule module = (NativeModule) WXSDKEngine.getModuleClass("CRBR-NATIVE").newInstance();
        module.setSDKInstance(new AbsSDKInstance(screen.get()));
        // Both callback methods append here, so one-shot answers and keep-alive answers count
        // alike in the size check.
        final List<Object> answers = new ArrayList<>();
        UniJSCallback callback = new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                answers.add(data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                answers.add(data);
            }
        };

        module.restartUniMP("__UNI__RESTART", callback);
        IUniMP unimp = MainWebViewActivity.mUniMPCaches.get("__UNI__RESTART");
        assertEquals("__UNI__RESTART", unimp.getAppid());
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(LoadingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        module.closeUniMP("__UNI__RESTART", callback);
        // closed: there is nothing left showing to hide
        assertFalse(unimp.hideUniMP());
        // Two answers, one from each call, are expected; index 1 is the later of the two.
        assertEquals(2, answers.size());
        assertEquals(0, ((JSONObject) answers.get(1)).getIntValue("code"));

        // Destroying the screen and removing the cache entry keep the static map from carrying
        // __UNI__RESTART into later tests.
        screen.destroy();
        MainWebViewActivity.mUniMPCaches.remove("__UNI__RESTART");
    }
}
