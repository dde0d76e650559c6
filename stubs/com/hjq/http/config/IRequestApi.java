// Stand-in for EasyHttp's request API type (the library is not served by any registry reached here).
package com.hjq.http.config;

public interface IRequestApi {
    String getApi();
}
