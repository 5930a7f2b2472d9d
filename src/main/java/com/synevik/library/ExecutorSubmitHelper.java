/*
 * Static helpers that submit a Runnable, a Runnable with a fixed result, or a Callable to a Guava
 * ListeningExecutorService. Each returns the ListenableFuture it gets back, typed as a plain
 * Future, so callers must cast to reach the listener API.
 */
package com.synevik.library;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public final class ExecutorSubmitHelper {

    public static Future submitRunnable(ListeningExecutorService listeningExecutorService, Runnable runnable) {
        ListenableFuture listenableFuture1 = listeningExecutorService.submit(runnable);
        return listenableFuture1;
    }

    /**
     * The returned future completes with object once runnable finishes without throwing.
     */
    public static Future submitRunnableWithValue(ListeningExecutorService listeningExecutorService, Runnable runnable, Object object) {
        ListenableFuture listenableFuture1 = listeningExecutorService.submit(runnable, object);
        return listenableFuture1;
    }

    public static Future submitCallable(ListeningExecutorService executorService, Callable callable) {
        ListenableFuture listenableFuture = executorService.submit(callable);
        return listenableFuture;
    }
}
