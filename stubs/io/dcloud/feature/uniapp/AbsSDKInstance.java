// Stand-in for the mini-program SDK's instance that the host hands to each module (the SDK is not served
// by any registry): it carries the host screen's context.
package io.dcloud.feature.uniapp;

import android.content.Context;

public class AbsSDKInstance {
    private final Context mContext;

    public AbsSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
