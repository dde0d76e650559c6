/*
 * Request type for the HTTP library whose getApi returns null instead of an endpoint path.
 */
package com.melritro.marketing.lib_upgrade.server;

import com.hjq.http.config.IRequestApi;

public class VersionCheckRequest
implements IRequestApi {
    @Override
    public String getApi() {
        return null;
    }
}
