// Stand-in for EasyHttp (the library is not served by any registry reached here): a POST over okhttp to
// the server's host plus the api's path, after the delay, answered on the main thread. The server is the
// api itself when it is an IRequestServer.
package com.hjq.http;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestServer;
import com.hjq.http.listener.OnHttpListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class EasyHttp {
    private static final OkHttpClient sClient = new OkHttpClient();

    /**
     * The lifecycle owner is ignored here, so a pending request is not cancelled with it, unlike
     * EasyHttp.
     */
    public static PostRequest post(LifecycleOwner lifecycleOwner) {
        return new PostRequest();
    }

    public static class PostRequest {
        private final Handler mMainHandler = new Handler(Looper.getMainLooper());
        private IRequestApi mApi;
        private long mDelay;

        public PostRequest api(IRequestApi api) {
            mApi = api;
            return this;
        }

        public PostRequest delay(long delayMillis) {
            mDelay = delayMillis;
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T> void request(final OnHttpListener<T> listener) {
            mMainHandler.postDelayed(() -> {
                String host = mApi instanceof IRequestServer ? ((IRequestServer) mApi).getHost() : "";
                final Request request;
                try {
                    // The body is always empty here; EasyHttp sends the api object's fields as
                    // parameters.
                    request = new Request.Builder().url(host + mApi.getApi())
                            .post(RequestBody.create(null, new byte[0])).build();
                } catch (IllegalArgumentException e) {
                    listener.onFail(e);
                    return;
                }
                sClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        mMainHandler.post(() -> listener.onFail(e));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final String body = response.body().string();
                        mMainHandler.post(() -> {
                            if (response.isSuccessful()) {
                                // The raw body string is handed on unparsed, where EasyHttp
                                // converts it to the listener's result type.
                                listener.onSucceed((T) body);
                            } else {
                                listener.onFail(new IOException("HTTP " + response.code()));
                            }
                        });
                    }
                });
            }, mDelay);
        }
    }
}
