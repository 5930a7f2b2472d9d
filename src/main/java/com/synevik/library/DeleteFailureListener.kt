package com.synevik.library

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resumeWithException

internal class DeleteFailureListener(
    private val continuation: CancellableContinuation<Unit>
) : q91 {

    /**
     * Reports the failure only while the continuation is still active.
     */
    override fun onFailure(exception: Exception) {
        if (continuation.isActive) {
            continuation.resumeWithException(exception)
        }
    }
}
