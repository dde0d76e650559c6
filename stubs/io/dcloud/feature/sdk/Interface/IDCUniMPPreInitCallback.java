// Stand-in for the mini-program SDK's initialisation callback (the SDK is not served by any registry).
package io.dcloud.feature.sdk.Interface;

public interface IDCUniMPPreInitCallback {
    void onInitFinished(boolean success);
}
