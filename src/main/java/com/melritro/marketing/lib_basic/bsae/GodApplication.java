/*
 * Application subclass that installs MultiDex, passes each lifecycle step to an AppDelegate and
 * exposes itself through a static accessor.
 */
package com.melritro.marketing.lib_basic.bsae;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

public class GodApplication extends Application {
    private AppLifecycles mAppDelegate;
    private static GodApplication mInstance;

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex is installed before anything else so that classes in secondary dex files can
        // load, including those AppDelegate looks up by name.
        MultiDex.install(base);
        super.attachBaseContext(base);
        if (mAppDelegate == null)
            this.mAppDelegate = new AppDelegate(base);
        this.mAppDelegate.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set only here, so getInstance returns null before onCreate, for example while
        // attachBaseContext runs.
        mInstance = this;
        if (mAppDelegate != null)
            this.mAppDelegate.onCreate(this);

    }
    public static Application getInstance() {
        return mInstance;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (mAppDelegate != null)
            this.mAppDelegate.onTerminate(this);
    }

}
