/*
 * Declares the customer sign-in call and a refresh call that trades a refresh token for a new
 * AuthResponse. Both return Call, so the caller must execute or enqueue them.
 */
package com.synevik.library.repository.remote.api

import com.synevik.library.AuthResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.PUT

internal interface AuthApi {

    /**
     * Retrofit leaves out any form field whose value is null, so userId or customerId can be
     * omitted from the form.
     */
    @FormUrlEncoded
    @POST("new-api/customer/auth")
    fun authAsync(
        @Field("organization") organization: String,
        @Field("user_id") userId: String?,
        @Field("customer_id") customerId: Int?,
        @Field("device") device: Int,
        @HeaderMap headers: Map<String, String>
    ): Call<AuthResponse>

    @FormUrlEncoded
    @PUT("new-api/customer/auth")
    fun refreshAuthAsync(
        @Field("refresh_token") refreshToken: String,
        @HeaderMap headers: Map<String, String>
    ): Call<AuthResponse>
}
