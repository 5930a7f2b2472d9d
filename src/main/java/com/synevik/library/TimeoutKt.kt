/*
 * Runs a suspending block under a time limit. withTimeout fails at once for a limit of zero or
 * less. Otherwise it wraps the caller's continuation in a TimeoutCoroutine, schedules the timeout
 * through the context's delay and starts the block undispatched on the current thread.
 * timeoutException builds the cancellation error that reports the waited time.
 */
package com.synevik.library

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.disposeOnCompletion
import kotlinx.coroutines.intrinsics.startUndispatchedOrReturnIgnoreTimeout

private fun <U, T: U> startUndispatchedWithTimeout(
    coroutine: TimeoutCoroutine<U, T>,
    block: suspend CoroutineScope.() -> T
): Any? {
    // The scheduled timeout handle is disposed when the coroutine completes, so it cannot fire
    // after the block has finished.
    coroutine.disposeOnCompletion(coroutine.uCont.context.delay
        .invokeOnTimeout(coroutine.time, coroutine, coroutine.context))
    return coroutine.startUndispatchedOrReturnIgnoreTimeout(coroutine, block)
}

public suspend fun <T> withTimeout(timeMillis: Long, block: suspend CoroutineScope.() -> T): T?
 {
            // For example, a limit of 0 throws before the block runs.
            if (timeMillis <= 0L) throw
                    @Suppress("DEPRECATION")
                    TimeoutCancellationException("Timed out immediately")
            // If the block finishes without suspending, its result is returned directly. Otherwise
            // the caller resumes later through uCont.
            return suspendCoroutineUninterceptedOrReturn { uCont ->
                val coroutine = TimeoutCoroutine(timeMillis, uCont)
                startUndispatchedWithTimeout(coroutine, block)
            }
        }

internal fun timeoutException(
    time: Long,
    coroutine: CoroutineJob
): TimeoutCancellationException {
		@Suppress("DEPRECATION_ERROR")
		return "Timed out waiting for $time ms".let { message ->
			TimeoutCancellationException(message, coroutine)
		}
	}
