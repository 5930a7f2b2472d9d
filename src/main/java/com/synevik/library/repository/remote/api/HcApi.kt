/*
 * Declares the customer-side REST calls for chats and their messages, broadcast chats, device
 * registration and events, and application and department lookup. It also covers file upload,
 * server time, and the opened, clicked and replied marks for auto and manual messages. Every call
 * suspends, and Retrofit builds the implementation from these annotations, resolving each relative
 * path against the configured base URL. The interface extends MessageSenderApi and gives that
 * interface's unannotated send methods their verbs and paths, so the send calls can be reached
 * through either type.
 */
package com.synevik.library.repository.remote.api

import com.synevik.library.ChatMessage3
import com.synevik.library.ChatResponse
import com.synevik.library.ChatWidgetState
import com.synevik.library.NChatsResponse
import com.synevik.library.CreateChatRequest
import com.synevik.library.DepartmentsResponse
import com.synevik.library.DeviceResponse
import com.synevik.library.NMessagesResponse
import com.synevik.library.ResultPayload
import com.synevik.library.SendMessageResponse
import com.synevik.library.UnreadChatsResponse
import com.synevik.library.UploadResult
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.QueryMap

/**
 * Suspend calls with a body type throw HttpException on a non-2xx reply. Response<Unit> calls
 * return the status without throwing.
 * Map parameters keep their Any value type in the JVM signatures (no wildcards), as Retrofit needs.
 */
@JvmSuppressWildcards
internal interface HcApi : MessageSenderApi {

    @POST("new-api/customer/chat")
    override suspend fun createChatAsync(@Body chat: CreateChatRequest): ChatResponse

    @PUT("new-api/customer/chat/{chatId}")
    suspend fun updateChatAsync(@Path("chatId") chatId: Int, @Body params: Map<String, Any>): Response<Unit>

    /**
     * Unlike the other chat calls, this one targets the agent chat path, while still taking a map
     * body of arbitrary fields.
     */
    @PUT("new-api/agent/chat/{id}")
    suspend fun setChatStatusAsync(@Path("id") id: Int, @Body body: Map<String, Any>): ChatResponse

    /**
     * Each map entry becomes one query parameter, with the value's toString() as its text;
     * Retrofit rejects a null value in a QueryMap.
     */
    @GET("new-api/customer/chat")
    suspend fun searchChatsAsync(@QueryMap params: Map<String, Any>): NChatsResponse

    @GET("new-api/customer/chat/{id}")
    suspend fun getChatAsync(@Path("id") id: Int): ChatResponse

    @GET("new-api/customer/chat/{id}/messages")
    suspend fun getChatMessagesAsync(@Path("id") id: Int, @QueryMap params: Map<String, Any>): NMessagesResponse

    @PUT("new-api/customer/chat/{chatId}/read")
    suspend fun readChatAsync(@Path("chatId") chatId: Int): Response<Unit>

    @POST("new-api/customer/chat/{chatId}/messages")
    override suspend fun sendMessageAsync(@Path("chatId") chatId: Int, @Body message: ChatMessage3): SendMessageResponse

    @GET("new-api/customer/broadcast-chat/{id}")
    suspend fun getBroadcastChatAsync(@Path("id") id: Int): ChatResponse

    @GET("new-api/customer/broadcast-chat/{id}/messages")
    suspend fun getBroadcastChatMessagesAsync(@Path("id") id: Int, @QueryMap params: Map<String, Any>): NMessagesResponse

    @POST("new-api/customer/broadcast-chat/{chatId}/reply")
    override suspend fun replyBroadcastChatAsync(@Path("chatId") chatId: Int, @Body chat: HashMap<String, Any>): ChatResponse

    @PUT("new-api/customer/broadcast-chat/{chatId}/read")
    suspend fun readBroadcastChatAsync(@Path("chatId") chatId: Int): Response<Unit>

    @DELETE("new-api/customer/auth")
    suspend fun logoutAsync(): Response<Unit>

    @GET("new-api/customer/unread-chats")
    suspend fun getUnreadChatsCountAsync(): UnreadChatsResponse

    /**
     * deviceId fills the path segment, and the configured converter writes the map out as the
     * request body of the event.
     */
    @POST("api/v2/devices/{deviceId}/events")
    suspend fun customerEventAsync(@Path("deviceId") deviceId: Int, @Body jsonData: HashMap<String, Any>): Response<Unit>

    @POST("api/v2/devices")
    suspend fun registerDeviceAsync(@Body data: ResultPayload): DeviceResponse

    @PATCH("api/v2/devices/{deviceId}")
    suspend fun updateUserAsync(@Path("deviceId") deviceId: Int, @Body data: ResultPayload): DeviceResponse

    @GET("api/v2/applications/{appId}")
    suspend fun getApplicationAsync(@Path("appId") appId: Int): ChatWidgetState

    /**
     * The parameter is named broadcastId, but its value fills the {appId} path segment.
     */
    @GET("new-api/application/{appId}/departments")
    suspend fun loadDepartments(@Path("appId") broadcastId: Int): DepartmentsResponse

    /**
     * The reply is read as a plain String, so the Retrofit instance needs a converter that can
     * produce a String.
     */
    @GET("api/v2/ping")
    suspend fun pingOnlineAsync(): String

    /**
     * Sends a single multipart part; the part's name and file name come from the
     * MultipartBody.Part that the caller builds.
     */
    @Multipart
    @POST("uploadcare")
    suspend fun uploadFileAsync(@Part filePart: MultipartBody.Part): UploadResult

    /**
     * Returns the raw body without conversion, so the caller parses the time and must close the
     * ResponseBody to release the connection.
     */
    @GET("time")
    suspend fun getSeverTimeAsync(): ResponseBody

    /**
     * Auto messages use the v2 paths and manual messages use the v3 paths; each of these six
     * marking calls sends no body and reports only the status.
     */
    @POST("api/v2/auto-messages/opened/{broadcastId}")
    suspend fun openAutoMessageAsync(@Path("broadcastId") broadcastId: Int): Response<Unit>

    @POST("api/v3/manual-messages/opened/{broadcastId}")
    suspend fun openManualMessageAsync(@Path("broadcastId") broadcastId: Int): Response<Unit>

    @POST("api/v2/auto-messages/clicked/{broadcastId}")
    suspend fun setAutoMessageClickedAsync(@Path("broadcastId") broadcastId: Int): Response<Unit>

    @POST("api/v2/auto-messages/replied/{broadcastId}")
    suspend fun setAutoMessageRepliedAsync(@Path("broadcastId") broadcastId: Int): Response<Unit>

    @POST("api/v3/manual-messages/clicked/{broadcastId}")
    suspend fun setManualMessageClickedAsync(@Path("broadcastId") broadcastId: Int): Response<Unit>

    @POST("api/v3/manual-messages/replied/{broadcastId}")
    suspend fun setManualMessageRepliedAsync(@Path("broadcastId") broadcastId: Int): Response<Unit>
}
