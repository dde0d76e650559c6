package com.melritro.marketing.assistant.cameraxlib.util;

public interface FutureListener<T> {
    void onFutureDone(Future<T> future);
}
