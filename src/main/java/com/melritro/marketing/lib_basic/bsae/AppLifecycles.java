/*
 * Lifecycle hooks that a component implements to take part in application startup and shutdown;
 * AppDelegate calls them as the Application reaches each step.
 */
package com.melritro.marketing.lib_basic.bsae;

import android.app.Application;
import android.content.Context;

public interface AppLifecycles {
    /**
     * 在baseContext初始化之前调用，对于需要优先初始化的第三方可以在此处初始化
     */
    void attachBaseContext(Context base);

    /**
     * 初始化application调用
     */
    void onCreate(Application application);

    /**
     * 调用{@link android.app.Application#onTerminate()}
     */
    void onTerminate(Application application);
}
