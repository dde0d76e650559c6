// Stand-in for the mini-program SDK's wgt release callback (the SDK is not served by any registry).
package io.dcloud.feature.unimp.config;

public interface IUniMPReleaseCallBack {
    void onCallBack(int code, Object pArgs);
}
