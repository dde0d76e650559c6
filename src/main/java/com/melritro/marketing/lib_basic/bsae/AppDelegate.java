/*
 * Sends the application lifecycle on to component lifecycle objects that are created by class name
 * when this delegate is constructed. The constructor tries each listed class and keeps the
 * instances it can create, in list order. attachBaseContext and onCreate pass each step to them;
 * onCreate also saves the Application. onTerminate passes the saved Application on and then sets
 * both fields to null, so this delegate must not be used after onTerminate.
 */
package com.melritro.marketing.lib_basic.bsae;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppDelegate implements AppLifecycles {
    private Application mApplication;
    private List<AppLifecycles> mAppLifecycles = new ArrayList<>();

    public AppDelegate(Context context) {
        //通过反射创建其他的组件的AppLifecycle实例
        ArrayList<String> classList = new ArrayList<String>();
        classList.add("com.melritro.marketing.portal.base.AppLifecyclesImpl");
        classList.add("com.melritro.marketing.biz_module.base.AppLifecyclesImpl");
        for (int i = 0; i < classList.size(); i++) {
            Class<?> clazz;
            try {
                clazz = Class.forName(classList.get(i));
                // The class needs an accessible no-argument constructor and must implement
                // AppLifecycles; a ClassCastException is not among the exceptions caught below.
                AppLifecycles appLifecycles = (AppLifecycles) clazz.newInstance();
                mAppLifecycles.add(appLifecycles);
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * 在baseContext初始化之前调用，对于需要优先初始化的第三方可以在此处初始化
     */
    @Override
    public void attachBaseContext(Context base) {
        for (AppLifecycles lifecycle : mAppLifecycles) {
            lifecycle.attachBaseContext(base);
        }
    }

    /**
     * 初始化Application调用
     */
    @Override
    public void onCreate(Application application) {
        this.mApplication = application;
        for (AppLifecycles lifecycle : mAppLifecycles) {
            lifecycle.onCreate(mApplication);
        }
    }

    /**
     * 调用 {@link  Application#onTerminate()}
     */
    @Override
    public void onTerminate(Application application) {
        if (mAppLifecycles != null && mAppLifecycles.size() > 0) {
            for (AppLifecycles lifecycle : mAppLifecycles) {
                // This forwards the Application saved by onCreate rather than the argument, so
                // components receive null if onCreate never ran.
                lifecycle.onTerminate(mApplication);
            }
        }
        this.mAppLifecycles = null;
        this.mApplication = null;
    }
}
