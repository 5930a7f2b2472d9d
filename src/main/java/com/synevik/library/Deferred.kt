/*
 * Declares a job that yields a typed result, readable once completed or by awaiting.
 */
package com.synevik.library

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job

interface Deferred<out T> : Job {
    @ExperimentalCoroutinesApi
    val completed: T
    @ExperimentalCoroutinesApi
    val completionExceptionOrNull: Throwable?

    public suspend fun await(): T
}
