// Stand-in for the mini-program SDK's capsule-menu callback (the SDK is not served by any registry).
package io.dcloud.feature.sdk.Interface;

public interface IMenuButtonClickCallBack {
    void onClick(String appid, String id);
}
