package com.synevik.library;

import com.google.android.gms.tasks.OnCompleteListener;

/**
 * A task's completion listener and the lock it is read under ({@link TaskCompletionRunnable}).
 */
final class TaskHolder {
    private final Object lock = new Object();
    private OnCompleteListener listener;

    TaskHolder(OnCompleteListener listener) {
        this.listener = listener;
    }

    static Object getLock(TaskHolder holder) {
        return holder.lock;
    }

    static OnCompleteListener getListener(TaskHolder holder) {
        return holder.listener;
    }
}
