package com.synevik.library;

/**
 * Tells the main thread apart, for {@link ExecutorConfig}.
 */
interface MainThreadSupport {
    boolean isMainThread();

    /** Android's main thread: the thread of the main looper. */
    final class AndroidSupport implements MainThreadSupport {
        private static final AndroidSupport DEFAULT = new AndroidSupport();

        static MainThreadSupport getDefault() {
            return DEFAULT;
        }

        @Override
        public boolean isMainThread() {
            return android.os.Looper.myLooper() == android.os.Looper.getMainLooper();
        }
    }
}
