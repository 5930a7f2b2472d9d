/*
 * Resumes a suspended Unit coroutine with the task's exception, but only while the continuation is
 * still active, so an earlier resume is left alone.
 */
package com.synevik.library

import com.google.android.gms.tasks.OnFailureListener
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resumeWithException

internal class DeleteFailureListener(
    private val continuation: CancellableContinuation<Unit>
) : OnFailureListener {

    override fun onFailure(exception: Exception) {
        if (continuation.isActive) {
            continuation.resumeWithException(exception)
        }
    }
}
