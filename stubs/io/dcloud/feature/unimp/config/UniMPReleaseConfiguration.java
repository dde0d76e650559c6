// Stand-in for the mini-program SDK's wgt release settings (the SDK is not served by any registry).
package io.dcloud.feature.unimp.config;

public class UniMPReleaseConfiguration {
    public String wgtPath;
}
