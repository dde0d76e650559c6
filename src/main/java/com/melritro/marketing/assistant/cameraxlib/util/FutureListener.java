/*
 * Callback interface that receives a Future once its task is done.
 */
package com.melritro.marketing.assistant.cameraxlib.util;

import java.util.concurrent.Future;

public interface FutureListener<T> {
    void onFutureDone(Future<T> future);
}
