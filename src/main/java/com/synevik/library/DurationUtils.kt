package com.synevik.library

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Returns valueNs - originNs as a Duration without wrapping on overflow.
 */
fun durationBetween(valueNs: Long, originNs: Long): Duration {
    // An origin of Long.MAX_VALUE or Long.MIN_VALUE stands for an infinite time mark
    if (((originNs - 1L) or 1L) == Long.MAX_VALUE) return -originNs.toDuration(DurationUnit.DAYS)
    val delta = valueNs - originNs
    // Overflow happened when delta's sign differs from valueNs and matches originNs. For example,
    // MAX_VALUE - (-1) wraps to MIN_VALUE.
    if ((delta xor valueNs) < 0 && (delta xor originNs) >= 0) {
        // The plain difference overflowed, so subtract milliseconds and the remaining nanoseconds apart
        val nanosInMillis = 1_000_000L
        val deltaMs = valueNs / nanosInMillis - originNs / nanosInMillis
        val deltaNs = valueNs % nanosInMillis - originNs % nanosInMillis
        return deltaMs.toDuration(DurationUnit.MILLISECONDS) + deltaNs.toDuration(DurationUnit.NANOSECONDS)
    }
    return delta.toDuration(DurationUnit.NANOSECONDS)
}
