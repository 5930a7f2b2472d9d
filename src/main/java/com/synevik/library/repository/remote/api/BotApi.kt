/*
 * Posts a Message2.GraphQlRequest body to the root path "/" and suspends until the decoded
 * SendMessageResponse arrives.
 */
package com.synevik.library.repository.remote.api

import com.synevik.library.Message2
import com.synevik.library.SendMessageResponse
import retrofit2.http.Body
import retrofit2.http.POST

internal interface BotApi {

    @POST("/")
    suspend fun sendResponse(@Body botResponse: Message2.GraphQlRequest): SendMessageResponse
}
