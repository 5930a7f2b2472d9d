package moo.locker.common;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Process-wide executors; diskIO runs database work one task at a time off the main thread.
 */
public class DataExecutor {
    private static DataExecutor sInstance;

    private final Executor mDiskIO = Executors.newSingleThreadExecutor();

    public static synchronized DataExecutor getInstance() {
        if (sInstance == null) {
            sInstance = new DataExecutor();
        }
        return sInstance;
    }

    public Executor diskIO() {
        return mDiskIO;
    }
}
