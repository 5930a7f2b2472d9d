package com.synevik.library

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resumeWithException

internal class TokenFailureListener(
    private val continuation: CancellableContinuation<String?>
) : q91 {

    /**
     * The guard keeps an already resumed or cancelled continuation from being resumed again.
     */
    override fun onFailure(exception: Exception) {
        if (continuation.isActive) {
            continuation.resumeWithException(exception)
        }
    }
}
