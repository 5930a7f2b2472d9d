/*
 * Groups the calls that send content: creating a chat, posting or editing a message, and replying
 * to a broadcast chat.
 */
package com.synevik.library.repository.remote.api

import com.synevik.library.ChatMessage3
import com.synevik.library.ChatResponse
import com.synevik.library.CreateChatRequest
import com.synevik.library.MessageContent
import com.synevik.library.SendMessageResponse
import retrofit2.http.Body
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * Declares the sending calls. HcApi supplies the HTTP verbs and paths for createChatAsync,
 * sendMessageAsync and replyBroadcastChatAsync; updateMessageAsync carries its own.
 */
internal interface MessageSenderApi {

    /**
     * Retrofit needs an HTTP method annotation on each method it calls, so the three unannotated
     * methods here work only through HcApi's annotated overrides.
     */
    suspend fun createChatAsync(@Body chat: CreateChatRequest): ChatResponse

    suspend fun sendMessageAsync(@Path("chatId") chatId: Int, @Body message: ChatMessage3): SendMessageResponse

    /**
     * HcApi inherits this method unchanged, so it is called through the same Retrofit proxy.
     */
    @PUT("new-api/customer/chat/{chatId}/messages/{messageId}")
    suspend fun updateMessageAsync(
        @Path("chatId") chatId: Int,
        @Path("messageId") messageId: Int,
        @Body message: MessageContent
    ): SendMessageResponse

    suspend fun replyBroadcastChatAsync(@Path("chatId") chatId: Int, @Body chat: HashMap<String, Any>): ChatResponse
}
