/*
 * Runnable that passes the stored Task to the owner's listener, doing nothing if no listener is
 * set. It reads the listener and calls it while holding the owner's lock.
 */
package com.synevik.library;

import com.google.android.gms.tasks.Task;

final class TaskCompletionRunnable implements Runnable {
    final Task task;
    final TaskHolder owner;

    TaskCompletionRunnable(TaskHolder taskHolder, Task task) {
        this.owner = taskHolder;
        this.task = task;
    }

    @Override
    public final void run() {
        synchronized (TaskHolder.getLock(this.owner)) {
            if (TaskHolder.getListener(this.owner) != null) {
                TaskHolder.getListener(this.owner).onComplete(this.task);
            }
        }
    }
}
