/*
 * Holds a token response mapped from JSON by Gson, and fields absent from the JSON keep their
 * empty or zero defaults.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

data class AuthData(
    @SerializedName("token_type")
    private val tokenType: String = "",

    @SerializedName("access_token")
    val accessToken: String = "",

    @SerializedName("refresh_token")
    val refreshToken: String = "",

    @SerializedName("expires_in")
    val expiresIn: Int = 0
) {
    /**
     * tokenType is private, so this string is the only place in the class where it is read.
     */
    override fun toString(): String =
        "NAuthData(tokenType=$tokenType, accessToken=$accessToken, refreshToken=$refreshToken, expiresIn=$expiresIn)"
}
