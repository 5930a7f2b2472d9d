/*
 * Maps input data to a Task, and may throw any Exception.
 */
package com.synevik.library;

import com.google.android.gms.tasks.Task;

public interface TaskFunction<D, R> {
  Task<R> apply(D data) throws Exception;
}
