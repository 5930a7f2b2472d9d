package com.synevik.library

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class DeleteCompleteListener(
    private val continuation: CancellableContinuation<Unit>
) : k91<Unit> {

    /**
     * Resumes with Unit whatever the task outcome; the guard skips it once deleteToken has already
     * resumed.
     */
    override fun onComplete(task: TaskResult<Unit>) {
        try {
            if (continuation.isActive) {
                continuation.resume(Unit)
            }
        } catch (exception: Exception) {
            if (continuation.isActive) {
                continuation.resumeWithException(exception)
            }
        }
    }
}
