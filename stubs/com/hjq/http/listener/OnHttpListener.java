// Stand-in for EasyHttp's result listener (the library is not served by any registry reached here).
package com.hjq.http.listener;

public interface OnHttpListener<T> {
    void onSucceed(T result);

    void onFail(Exception e);
}
