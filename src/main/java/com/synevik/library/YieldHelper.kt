// Uses coroutine dispatcher internals to hand the yield to the current dispatcher
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.synevik.library

import kotlinx.coroutines.YieldContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.internal.DispatchedContinuation
import kotlinx.coroutines.internal.yieldUndispatched
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/** Gives other coroutines on the current dispatcher an opportunity to execute */
suspend fun yieldIfNeeded(): Unit = suspendCoroutineUninterceptedOrReturn { completion ->
    val context = completion.context
    // A cancelled job throws here before any yielding happens.
    context.ensureActive()
    // Without a dispatcher-backed continuation, this returns at once without suspending.
    val continuation = completion.intercepted() as? DispatchedContinuation<Unit>
        ?: return@suspendCoroutineUninterceptedOrReturn Unit
    if (continuation.dispatcher.isDispatchNeeded(context)) {
        continuation.dispatchYield(context, Unit)
    } else {
        // The marker records whether the dispatcher declined to dispatch the yield
        val marker = YieldContext()
        // The marker in the context reports whether the dispatcher declined the yield.
        continuation.dispatchYield(context + marker, Unit)
        if (marker.dispatcherWasUnconfined) {
            // The yield is tried through the thread's event loop; if that fails, execution just
            // continues.
            return@suspendCoroutineUninterceptedOrReturn if (continuation.yieldUndispatched()) COROUTINE_SUSPENDED else Unit
        }
    }
    // The dispatcher resumes this continuation later.
    COROUTINE_SUSPENDED
}
