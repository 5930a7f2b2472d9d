/*
 * Resumes the token request's coroutine with the task's exception, which fetchToken catches. It
 * does nothing once the continuation is inactive.
 */
package com.synevik.library

import com.google.android.gms.tasks.OnFailureListener
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resumeWithException

internal class TokenFailureListener(
    private val continuation: CancellableContinuation<String?>
) : OnFailureListener {

    override fun onFailure(exception: Exception) {
        if (continuation.isActive) {
            continuation.resumeWithException(exception)
        }
    }
}
