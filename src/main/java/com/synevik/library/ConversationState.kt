package com.synevik.library

/**
 * A token for one domain with its lifetime in seconds, counted from when it was received.
 * toString gives the Authorization header value.
 */
data class ConversationState(
    val domain: String,
    val token: String,
    val expiresIn: Int,
    val receivedAt: Long = System.currentTimeMillis()
) {

    /**
     * The refresh state keeps the refresh token in token.
     */
    val refreshToken: String
        get() = token

    fun isExpired(): Boolean = System.currentTimeMillis() >= receivedAt + expiresIn * 1000L

    override fun toString(): String = "Bearer $token"
}
