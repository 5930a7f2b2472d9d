/*
 * Resumes the token request's coroutine when the task completes. It passes the result of n when r
 * returns true, and null otherwise; fetchToken then turns null into an empty string.
 */
package com.synevik.library

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class TokenCompleteListener(
    private val continuation: CancellableContinuation<String?>
) : OnCompleteListener<String> {

    override fun onComplete(task: Task<String>) {
        try {
            val result = task.n() as String?
            val token = if (task.r()) {
                result
            } else {
                null
            }
            if (continuation.isActive) {
                continuation.resume(token)
            }
        } catch (exception: Exception) {
            if (continuation.isActive) {
                continuation.resumeWithException(exception)
            }
        }
    }
}
