// Stand-in for the mini-program SDK's module base class (the SDK is not served by any registry). The host
// creates the module, sets its SDK instances and forwards its screen's activity results to it.
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

import io.dcloud.feature.uniapp.AbsSDKInstance;

public class UniModule {
    protected AbsSDKInstance mUniSDKInstance;
    protected AbsSDKInstance mWXSDKInstance;

    /** What the host does when it creates the module for a mini-program. */
    public void setSDKInstance(AbsSDKInstance instance) {
        mUniSDKInstance = instance;
        mWXSDKInstance = instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
