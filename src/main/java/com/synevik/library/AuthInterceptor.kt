/*
 * Adds an Authorization header to each outgoing request, taking the token from the stored state
 * and replacing it first when it is missing or expired. An expired token is refreshed with the
 * saved previous state; if there is no previous state, the interceptor authenticates from scratch.
 * A failed refresh also falls back to authenticate. saveAuthResponse stores the new access and
 * refresh states and the agent id, then returns the access state.
 */
package com.synevik.library

import com.synevik.library.repository.remote.api.AuthApi
import okhttp3.Interceptor
import okhttp3.Response
import java.util.concurrent.atomic.AtomicBoolean

internal class AuthInterceptor(
    private val api: AuthApi,
    private val domainRepository: NullableStringProperty,
    val customerRepository: ChatSessionState,
    val secureRepository: ConversationStore
) : ErrorHandlingInterceptor() {

    /**
     * Polled by authenticate and refreshToken, which sleep in one-second steps while it is true.
     * Both set it to false once a call returns.
     */
    private var refreshing = AtomicBoolean(false)

    override fun proceed(chain: Interceptor.Chain): Response {
        // Locks on the interceptor, so only one request at a time checks and replaces the token.
        // Waiting requests then read the one just saved.
        val token = synchronized(this) {
            var token = secureRepository.state

            if (token != null) {
                if (token.isExpired()) {
                    // This is the refresh-token state saved by saveAuthResponse.
                    val previousToken = secureRepository.previousState
                    token = if (previousToken == null) {
                        saveAuthResponse(authenticate())
                    } else {
                        saveAuthResponse(refreshToken(previousToken, token))
                    }
                }
            } else {
                token = saveAuthResponse(authenticate())
            }
            token
        }

        val request = chain.request()
        // When no token could be obtained, the header is still added, with an empty value.
        val headers = request.newBuilder()
            .addHeader("Authorization", token?.toString().orEmpty())
            .method(request.method, request.body)
            .build()

        return chain.proceed(headers)
    }

    private fun authenticate(): AuthResponse? {
        while (refreshing.get()) {
            Thread.sleep(1000)
        }

        val domain = domainRepository.value
            ?: throw RuntimeException("Domain not found")

        val name = customerRepository.language

        val (code, isValid) = customerRepository.unreadFlow

        // guestId is sent only when language is null or the flag from unreadFlow is true.
        val guestId = if (name == null || isValid) {
            customerRepository.visitorId
        } else {
            null
        }

        // Without an attachment, productId falls back to 0 and secret to an empty string.
        val productId = secureRepository.attachment?.id ?: 0
        val secret = secureRepository.attachment?.secret.orEmpty()
        val headers = mapOf("Authorization" to "Bearer product=\"$productId\" secret=\"$secret\"")

        return try {
            api.authAsync(domain, name, guestId, code, headers)
                .execute()
                .body()
                .also { refreshing.set(false) }
        } catch (t: Exception) {
            // Any failure yields null, which saveAuthResponse turns into a null token.
            t.printStackTrace()
            null
        }
    }

    private fun refreshToken(previousToken: ConversationState, currentToken: ConversationState?): AuthResponse? {
        while (refreshing.get()) {
            Thread.sleep(1000)
        }

        return try {
            api.refreshAuthAsync(
                previousToken.refreshToken, mapOf("Authorization" to currentToken.toString())
            )
                .execute()
                .body()
                .also {
                    // A null body throws IllegalStateException here, which the catch below turns
                    // into a fresh authenticate.
                    check(it != null)
                    refreshing.set(false)
                }
        } catch (t: Exception) {
            authenticate()
        }
    }

    private fun saveAuthResponse(authResponse: AuthResponse?): ConversationState? {
        val authData = authResponse?.authData
        val agentId = authResponse?.agentId
        // Throws even when authResponse is null, if no domain is stored.
        val domain = domainRepository.value
            ?: throw RuntimeException("Domain not found")

        val token = authData?.run { ConversationState(domain, accessToken, expiresIn) }
        // Both states share the same expiresIn.
        val previousToken = authData?.run { ConversationState(domain, refreshToken, expiresIn) }

        token?.also { secureRepository.putState(domain, it) }
        previousToken?.also { secureRepository.putPreviousState(domain, it) }
        agentId?.also { customerRepository.agentId = it.toInt() }

        return token
    }
}
