/*
 * Builds ObservableOnSubscribe sources that run one blocking okhttp request per subscription. Each
 * source emits the Response and then completes. The public factories only choose the method, an
 * optional query parameter and headers, and all of them route into getObservable. Its subscribe
 * builds and executes the request on the subscribing thread. Exceptions thrown there, such as a
 * malformed URL or a network IOException, reach the subscriber as onError through
 * Observable.create.
 */
package com.melritro.marketing.lib_upgrade;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 供 Observable.create 使用: 订阅时发起请求, 发出 okhttp 的 Response, 请求失败时发出错误
 */
public class HttpManager {
    /**
     * One client serves every request, so they share its connection pool.
     */
    private static final OkHttpClient mOkHttpClient = new OkHttpClient();

    /**
     * Header name and value; the package-private fields are read when the request is built.
     */
    public static class Param {
        String key;
        String value;

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public static ObservableOnSubscribe<Response> getGetObservable(String url) {
        return getObservable("GET", url, null, null);
    }

    public static ObservableOnSubscribe<Response> getPostObservable(String url) {
        return getObservable("POST", url, null, null);
    }

    /**
     * GET 请求, key 不为空时把 key=value 加到查询参数, headers 为请求头
     */
    public static ObservableOnSubscribe<Response> getObservableWithParams(String url, String key, String value, Param... headers) {
        return getObservable("GET", url, key, value, headers);
    }

    private static ObservableOnSubscribe<Response> getObservable(final String method, final String url, final String key, final String value, final Param... headers) {
        return new ObservableOnSubscribe<Response>() {
            @Override
            public void subscribe(ObservableEmitter<Response> emitter) throws Exception {
                HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
                // A null or empty key adds no parameter; a key with a null value adds the name
                // alone.
                if (key != null && !key.isEmpty()) {
                    urlBuilder.addQueryParameter(key, value);
                }
                // okhttp rejects a POST without a body, so an empty one is sent; a GET must carry
                // none.
                RequestBody body = "POST".equals(method) ? RequestBody.create(null, new byte[0]) : null;
                Request.Builder builder = new Request.Builder().url(urlBuilder.build()).method(method, body);
                for (Param header : headers) {
                    builder.addHeader(header.key, header.value);
                }
                // The Response is emitted whatever its status code, with its body unread and left
                // to the subscriber.
                emitter.onNext(mOkHttpClient.newCall(builder.build()).execute());
                emitter.onComplete();
            }
        };
    }
}
