/*
 * Connects an OkHttp asynchronous call to a suspended coroutine: a response or an IOException
 * resumes the continuation, and invoking the object as a function cancels the call.
 */
package com.synevik.library

import java.io.IOException
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class CallResponseCallback(
    private val call: Call,
    private val continuation: CancellableContinuation<Response>,
) : Callback, Function1<Throwable?, Unit> {

    override fun onFailure(call: Call, e: IOException) {
        // The failure of a call that was canceled is dropped instead of resumed.
        if (call.isCanceled()) {
            return
        }
        continuation.resumeWith(Result.failure(e))
    }

    override fun onResponse(call: Call, response: Response) {
        continuation.resumeWith(Result.success(response))
    }

    override fun invoke(cause: Throwable?) {
        try {
            call.cancel()
        } catch (ignored: Throwable) {
            // Failures while cancelling are ignored
        }
    }
}
