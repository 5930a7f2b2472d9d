package com.synevik.library;

public interface TaskFunction<D, R> {
  /**
   * Maps the input to a pending result and may throw any exception.
   */
  AsyncResult<R> apply(D data) throws Exception;
}
