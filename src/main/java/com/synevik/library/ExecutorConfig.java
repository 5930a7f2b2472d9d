/*
 * Collects the settings used to build a greenrobot EventBus, with defaults in the field
 * initializers. It also decides which main-thread support and poster to use when none was set
 * explicitly.
 */
package com.synevik.library;


import android.os.Looper;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

public class ExecutorConfig {

    /**
     * Static, so every config that keeps the default shares one cached thread pool.
     */
    private static final ExecutorService DEFAULT_EXECUTOR =
            Executors.newCachedThreadPool();
    List<SubscriberInfoIndex> subscriberIndexes;
    boolean strictMethodVerification;
    boolean ignoreGeneratedIndex;
    boolean throwSubscriberException;
    boolean logNoSubscriberMessages = true;
    boolean sendNoSubscriberEvent = true;
    boolean eventInheritance = true;
    boolean sendSubscriberExceptionEvent = true;
    boolean logSubscriberExceptions = true;
    ExecutorService executorService = DEFAULT_EXECUTOR;
    MainThreadSupport mainThreadSupport;
    MainThreadPoster mainThreadPoster;

    ExecutorConfig() {
    }

    MainThreadSupport getMainThreadSupport() {
        if (mainThreadSupport != null) {
            return mainThreadSupport;
        } else {
            return MainThreadSupport.AndroidSupport.getDefault();
        }
    }

    /**
     * An explicit poster wins. Otherwise Android gets a HandlerPoster on the main looper, and
     * other platforms, or a failed looper lookup, get null.
     */
    MainThreadPoster getMainThreadPoster() {
        if (mainThreadPoster != null) {
            return mainThreadPoster;
        } else if (PlatformUtils.isAndroid()) {
            Object looper = getMainLooperOrNull();
            return looper != null ? new MainThreadPoster.HandlerPoster((Looper) looper) : null;
        } else {
            return null;
        }
    }

    /**
     * Turns a RuntimeException from Looper.getMainLooper into null so callers can fall back
     * instead of failing.
     */
    static Object getMainLooperOrNull() {
        try {
            return Looper.getMainLooper();
        } catch (RuntimeException e) {
            // No usable main looper available
            return null;
        }
    }
}
