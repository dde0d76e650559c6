/*
 * Supplies a request-server configuration whose host lookup returns null.
 */
package com.melritro.marketing.portal.bean.api;

import com.hjq.http.config.IRequestServer;

public class ReleaseServer implements IRequestServer {
    @Override
    public String getHost() {
        return null;
    }
}
