package com.synevik.library

import java.io.IOException
import kotlinx.coroutines.delay

/**
 * Runs block up to times times while it fails with an IOException, waiting a little longer before
 * each new try; the last failure reaches the caller. Other exceptions are not retried.
 */
internal suspend fun <T> retryIO(
    times: Int = 3,
    initialDelay: Long = 200,
    maxDelay: Long = 2000,
    block: suspend () -> T
): T {
    var currentDelay = initialDelay
    repeat(times - 1) {
        try {
            return block()
        } catch (e: IOException) {
            // retried below
        }
        delay(currentDelay)
        currentDelay = (currentDelay * 2).coerceAtMost(maxDelay)
    }
    return block()
}
