/*
 * Adds an Authorization header built from the stored attachment's id and secret to each outgoing
 * request, then passes the rebuilt request down the OkHttp chain.
 */
package com.synevik.library

import okhttp3.Interceptor
import okhttp3.Response

internal class AuthInterceptor3(private val secureRepository: ConversationStore) :
    ErrorHandlingInterceptor() {

    override fun proceed(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // With no attachment stored, the header is still added, using the fallback id 0.
        val accountId = secureRepository.attachment?.id ?: 0
        val secret = secureRepository.attachment?.secret ?: ""
        val apiVersionIdentifier = "Bearer product=\"$accountId\" secret=\"$secret\""
        val newRequest = request.newBuilder()
            .addHeader("Authorization", apiVersionIdentifier)
            .method(request.method, request.body)
            .build()

        return chain.proceed(newRequest)
    }
}
