// Stand-in for EasyHttp's server type (the library is not served by any registry reached here).
package com.hjq.http.config;

public interface IRequestServer {
    String getHost();
}
