// Stand-in for EasyHttp's callback that hands results on to a listener (the library is not served by
// any registry reached here).
package com.hjq.http.listener;

public class HttpCallback<T> implements OnHttpListener<T> {
    private final OnHttpListener<T> mListener;

    public HttpCallback(OnHttpListener<T> listener) {
        mListener = listener;
    }

    @Override
    public void onSucceed(T result) {
        mListener.onSucceed(result);
    }

    @Override
    public void onFail(Exception e) {
        mListener.onFail(e);
    }
}
