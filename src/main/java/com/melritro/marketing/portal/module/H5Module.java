/*
 * Holds a single WebView so native code can push messages into its page. newInstance must run
 * first: it wraps the given WebView and stores the module in a static field, replacing any earlier
 * one, and getInstance returns that field, or null before newInstance. setWebViewStorage wraps
 * data in a JSON object under the key setDefaultMP and passes its text to nativeCallJs.
 * nativeCallJs evaluates javaCallJs(...) in the page and logs whatever the script returns.
 */
package com.melritro.marketing.portal.module;

import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.melritro.marketing.lib_basic.bsae.GodApplication;
import com.melritro.marketing.portal.utils.WgtUtils;

public class H5Module{
    /**
     * 内置WebView 对象
     */
    private WebView mWebView;

    private static H5Module mInstance;
    /**
     * 私构造有参
     */
    private H5Module(WebView webView) {
        this.mWebView = webView;
    }

    public static H5Module newInstance(WebView webView) {
        mInstance = new H5Module(webView);
        return mInstance;
    }

    public static H5Module getInstance() {
        return mInstance;
    }

    /**
     * 获取指定小程序的 wgt 版本号
     * @param AppID
     */
    public String getVersionName(String AppID) {
        return WgtUtils.getVersion(GodApplication.getInstance(), AppID);
    }

    /**
     * 设置WebView 的 key-value  对应的 value
     * @param data
     */
    public void setWebViewStorage(String data) {
            JSONObject jso =new JSONObject();
            jso.put("key","setDefaultMP");
            jso.put("value",data);
            nativeCallJs(jso.toJSONString());
    }

    /**
     * 原生调用 js 的方法
     * @param message
     */
    public void nativeCallJs(String message) {
        // The message is put into the script unquoted as the call's argument, so it must already
        // be a JavaScript expression such as a JSON object literal.
        mWebView.evaluateJavascript("javascript:javaCallJs("+message+")", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                //此处为 js 返回的结果

                Log.i("nativeCallJs","value==="+value+" message="+message);
            }
        });
    }


}
