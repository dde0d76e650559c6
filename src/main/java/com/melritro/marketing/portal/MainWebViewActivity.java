/*
 * Hosts the portal's WebView and opens mini programs on request through EventBus. onCreate
 * inflates the layout, hands the WebView to H5Module and registers for events, and onDestroy
 * unregisters. A MessageEvent whose message is restartUniMP opens the program named by its appID
 * parameter through DCUniMPSDK. The returned IUniMP is kept in the static cache.
 */
package com.melritro.marketing.portal;

import android.os.Bundle;
import android.webkit.WebView;

import com.melritro.marketing.lib_basic.bsae.GodActivity;
import com.melritro.marketing.portal.module.H5Module;

import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.sdk.Interface.IUniMP;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 营销门户的 WebView 页; 收到 restartUniMP 消息时打开对应小程序并按 appID 缓存
 */
public class MainWebViewActivity extends GodActivity {
    /**
     * 打开的小程序, 以 appID 为键; 胶囊菜单与 NativeModule 由此隐藏或关闭它们
     */
    public static HashMap<String, IUniMP> mUniMPCaches = new HashMap<String, IUniMP>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_web_view);
        WebView webView = (WebView) findViewById(R.id.webView);
        H5Module.newInstance(webView);
        // Must be paired with the unregister in onDestroy, or EventBus keeps a reference to the
        // finished activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread, so openUniMP is called there with this activity as its
     * context.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if ("restartUniMP".equals(event.message)) {
            String appId = event.params.get("appID");
            try {
                IUniMP unimp = DCUniMPSDK.getInstance().openUniMP(this, appId);
                // A repeated appID replaces the earlier entry. If openUniMP throws, the exception
                // is only printed and the cache is left unchanged.
                mUniMPCaches.put(appId, unimp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the appID entry of params is read, and only for restartUniMP messages.
     */
    public static class MessageEvent {
        public final String message;
        public final HashMap<String, String> params;

        public MessageEvent(String message, HashMap<String, String> params) {
            this.message = message;
            this.params = params;
        }
    }
}
