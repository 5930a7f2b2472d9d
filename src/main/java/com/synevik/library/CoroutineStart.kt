@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.synevik.library

import kotlin.coroutines.Continuation
import kotlin.coroutines.startCoroutine
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.intrinsics.startCoroutineCancellable
import kotlinx.coroutines.intrinsics.startCoroutineUndispatched

/**
 * Chooses how startCoroutine launches a block. Only LAZY leaves starting to the caller.
 */
enum class CoroutineStart {
    /**
     * Starts the coroutine cancellably.
     */
    DEFAULT,

    /**
     * Does not start the coroutine here.
     */
    LAZY,

    /**
     * Starts the coroutine through [startCoroutine].
     */
    @ExperimentalCoroutinesApi
    ATOMIC,

    /**
     * Starts the coroutine undispatched, in the caller thread.
     */
    UNDISPATCHED;

    /**
     * Starts the corresponding block as a coroutine with this coroutine start strategy.
     *
     * * [DEFAULT] uses [startCoroutineCancellable]
     * * [ATOMIC] uses [startCoroutine]
     * * [UNDISPATCHED] uses [startCoroutineUndispatched]
     * * [LAZY] does nothing
     */
    @InternalCoroutinesApi
    public fun <R, T> startCoroutine(block: suspend R.() -> T, receiver: R, completion: Continuation<T>): Unit =
        when (this) {
            // If the job is cancelled before dispatch, the block does not run.
            DEFAULT -> block.startCoroutineCancellable(receiver, completion)
            ATOMIC -> block.startCoroutine(receiver, completion)
            // Nothing starts here. The owner must start the coroutine later.
            LAZY -> Unit
            // Runs in the calling thread until the first suspension.
            UNDISPATCHED -> block.startCoroutineUndispatched(receiver, completion)
        }

    /** Returns `true` when [LAZY]. */
    public val isLazy: Boolean get() = this === CoroutineStart.LAZY
}
