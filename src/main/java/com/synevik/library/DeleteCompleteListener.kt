/*
 * Resumes a suspended coroutine with Unit when a Unit task completes, whatever the task's outcome.
 */
package com.synevik.library

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class DeleteCompleteListener(
    private val continuation: CancellableContinuation<Unit>
) : OnCompleteListener<Unit> {

    override fun onComplete(task: Task<Unit>) {
        try {
            // The isActive check skips a continuation that was cancelled or already resumed,
            // because resuming one twice throws.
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
