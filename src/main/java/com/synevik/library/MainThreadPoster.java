package com.synevik.library;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread, for {@link ExecutorConfig}.
 */
interface MainThreadPoster {
    void post(Runnable runnable);

    /** Posts to a looper's thread through a Handler. */
    final class HandlerPoster implements MainThreadPoster {
        private final Handler handler;

        HandlerPoster(Looper looper) {
            this.handler = new Handler(looper);
        }

        @Override
        public void post(Runnable runnable) {
            handler.post(runnable);
        }
    }
}
