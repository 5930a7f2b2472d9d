/*
 * Fetches and deletes the Firebase Cloud Messaging token, turning Task callbacks into suspend
 * calls. fetchToken needs the Firebase classes on the classpath and at least one initialized
 * FirebaseApp; otherwise it logs and returns an empty string. deleteToken needs only the classes
 * and otherwise returns at once. requestToken suspends until TokenCompleteListener or
 * TokenFailureListener, passed to c and e, resumes it.
 */
package com.synevik.library

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.suspendCancellableCoroutine
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class FirebaseTokenProvider {

    suspend fun fetchToken(context: Context): String {
        if (!isFirebaseReady(context)) {
            Logger.log("HCLog", "Firebase notifications are disabled")

            return ""
        }

        // Any exception from the token request, including a failure passed on by
        // TokenFailureListener, is swallowed here, so callers always get a string, possibly empty.
        return try {
            requestToken() ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    suspend fun deleteToken() {
        if (!isFirebaseOnClasspath()) {
            return
        }

        return suspendCancellableCoroutine { continuation ->
            try {
                FirebaseMessaging.getInstance().deleteToken()
                    .c(
                        DeleteCompleteListener(
                            continuation
                        )
                    )
                    .e(
                        DeleteFailureListener(
                            continuation
                        )
                    )

                if (continuation.isActive) {
                    continuation.resume(Unit)
                }
            } catch (exception: IOException) {
                exception.printStackTrace()

                if (continuation.isActive) {
                    continuation.resumeWithException(exception)
                }
            }
        }
    }

    fun isFirebaseReady(context: Context): Boolean {
        return isFirebaseOnClasspath() && FirebaseApp.getApps(context).isNotEmpty()
    }

    private fun isFirebaseOnClasspath(): Boolean {
        return try {
            // Loading the class by name lets the library run without the Firebase dependency,
            // since a missing class gives false instead of a NoClassDefFoundError on first use.
            Class.forName("com.google.firebase.FirebaseApp")
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }

    private suspend fun requestToken(): String? = suspendCancellableCoroutine { continuation ->
        try {
            FirebaseMessaging.getInstance().token
                .c(TokenCompleteListener(continuation))
                .e(TokenFailureListener(continuation))
        } catch (exception: Exception) {
            if (continuation.isActive) {
                continuation.resumeWithException(exception)
            }
        }
    }
}
