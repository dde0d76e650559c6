/*
 * Mutable holder with a getter and setter for a version string and a URL; both are null until set.
 */
package com.melritro.marketing.portal.bean.api;

/**
 * 版本检查应答 content 部分: 最新版本号及下载地址
 */
public class VersionCheckApi {
    private String version;
    private String url;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
