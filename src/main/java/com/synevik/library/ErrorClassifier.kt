package com.synevik.library

import retrofit2.HttpException
import java.io.IOException

/**
 * Sorts send errors: a chat the server no longer has (the message must start a new chat), and a
 * dropped connection (the message waits for the network and goes again).
 */
internal object ErrorClassifier {

    fun isFatal(e: Exception): Boolean = e is HttpException && (e.code() == 404 || e.code() == 410)

    fun isRetryable(e: Exception): Boolean = e is IOException
}
