// Stand-in for Play services Tasks: called when a task is done, whatever its outcome.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
