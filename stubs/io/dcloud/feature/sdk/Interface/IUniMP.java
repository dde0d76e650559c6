// Stand-in for the mini-program SDK's handle of an opened mini-program (the SDK is not served by any
// registry).
package io.dcloud.feature.sdk.Interface;

public interface IUniMP {
    String getAppid();

    boolean hideUniMP();

    boolean closeUniMP();
}
