/*
 * Adapts java.util.concurrent executors to coroutine dispatchers. The suppression lets this file
 * reach the internal ExecutorCoroutineDispatcherImpl class in kotlinx.coroutines.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.synevik.library

import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService

import kotlin.jvm.JvmName

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.ExecutorCoroutineDispatcherImpl

/**
 * Both functions get the same JVM name, so Java callers see them as from(Executor) and
 * from(ExecutorService).
 */
@JvmName("from")
internal fun Executor.asCoroutineDispatcher(): CoroutineDispatcher {
    // If the executor already wraps a dispatcher, that dispatcher is returned instead of adding
    // another layer.
    val dispatcher = (this as? DispatcherExecutor)?.dispatcher

    if (dispatcher != null) {
        return dispatcher
    }

    return ExecutorCoroutineDispatcherImpl(this)
}

/**
 * Kotlin picks this overload for a receiver statically typed as ExecutorService, so the
 * DispatcherExecutor check is skipped and a new wrapper is always built.
 */
@JvmName("from")
internal fun ExecutorService.asCoroutineDispatcher(): ExecutorCoroutineDispatcher {
    return ExecutorCoroutineDispatcherImpl(this)
}
