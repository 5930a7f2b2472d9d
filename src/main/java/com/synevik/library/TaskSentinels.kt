/*
 * Two marker tokens and conversions between nanoseconds and milliseconds.
 */
package com.synevik.library

@Suppress("MemberVisibilityCanBePrivate")
internal object TaskSentinels {

    val removedTaskSentinel = TokenSymbol("REMOVED_TASK")

    val closedEmptySentinel = TokenSymbol("CLOSED_EMPTY")

    /**
     * Truncates, so 1_999_999 ns gives 1 ms.
     */
    fun nanosToMillis(timeNanos: Long) = timeNanos / 1_000_000L

    /**
     * Non-positive input gives 0 and overflow saturates, so 5 ms gives 5_000_000 ns.
     */
    fun millisToNanos(timeMillis: Long) = when {
        timeMillis <= 0L -> 0L
        timeMillis < Long.MAX_VALUE / 1_000_000L -> timeMillis * 1_000_000L
        else -> Long.MAX_VALUE
    }

}
