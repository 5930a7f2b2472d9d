/*
 * Gives the library's suspend functions for chat, user, device, knowledge-base and bot operations
 * by forwarding each call to one of four injected API clients, which are never swapped after
 * construction. Two HcApi instances split the work: apiDevice serves chat, user, event and
 * message-tracking calls, while apiProduct serves departments, device registration and application
 * state. Most calls run inside retryIO and, where the response wraps its payload, return only the
 * data field. ping and uploadFile call their API directly, so their exceptions reach the caller
 * without going through retryIO. botApi is stored but not called here.
 */
package com.synevik.library

import com.synevik.library.repository.remote.api.BotApi
import com.synevik.library.repository.remote.api.HcApi
import com.synevik.library.repository.remote.api.KbApi
import okhttp3.MultipartBody

internal class SupportRepository(
    private val apiDevice: HcApi,
    private val apiProduct: HcApi,
    private val kbApi: KbApi,
    private val botApi: BotApi
) {

    suspend fun ping() {
        // The ping response is discarded and the call is not wrapped in retryIO.
        apiDevice.pingOnlineAsync()
    }

    suspend fun getKbCategory(id: Int): Category {
        return retryIO { kbApi.getKbCategoryAsync(id) }.data
    }

    suspend fun getDepartments(teamid: Int): DepartmentsData {
        return retryIO { apiProduct.loadDepartments(teamid) }.data
    }

    suspend fun sendCustomerEvent(chatId: Int, eventName: String, data: Map<String, Any>?): String {
        // The timestamp is taken when the function runs, not when a retry runs. A null data map is
        // stored under "data" as-is.
        val attr = hashMapOf("name" to eventName, "created_at" to DateTimeUtils.formatUnixTimestamp(DateTimeUtils.currentMillis()), "data" to data)
        // The payload nests as data, then an array holding one element, then attributes. The
        // server response is ignored and the caller gets back the event name it passed in.
        retryIO { apiDevice.customerEventAsync(chatId, hashMapOf("data" to arrayOf(hashMapOf("attributes" to attr)))) }
        return eventName
    }

    suspend fun getUnreadChatsCount(): Int {
        return retryIO { apiDevice.getUnreadChatsCountAsync() }.data.unreadCount
    }

    suspend fun getChat(id: Int): ChatResponse {
        return retryIO { apiDevice.getChatAsync(id) }
    }

    suspend fun getKbArticle(id: Int): KbArticle {
        return retryIO { kbApi.getKbArticleAsync(id) }.data
    }

    suspend fun logout() {
        retryIO { apiDevice.logoutAsync() }
    }

    suspend fun getBroadcastChat(id: Int): ChatResponse {
        return retryIO { apiDevice.getBroadcastChatAsync(id) }
    }

    suspend fun getChatMessages(id: Int, options: HashMap<String, Any>): NMessagesResponse {
        return retryIO { apiDevice.getChatMessagesAsync(id, options) }
    }

    suspend fun updateChatRating(chatId: Int, rating: Int) {
        // Sends only the rating key, so this partial update touches that field alone.
        retryIO { apiDevice.updateChatAsync(chatId, hashMapOf("rating" to rating)) }
    }

    suspend fun closeChat(chatId: Int) {
        // Uses the same update endpoint as updateChatRating and differs only in sending the status
        // key with the value 5.
        retryIO { apiDevice.updateChatAsync(chatId, hashMapOf("status" to 5)) }
    }

    suspend fun updateUser(id: Int, data: ResultPayload): DeviceResponse {
        return retryIO { apiDevice.updateUserAsync(id, data) }
    }

    suspend fun registerDevice(data: ResultPayload): DeviceResponse {
        return retryIO { apiProduct.registerDeviceAsync(data) }
    }

    suspend fun searchChats(params: HashMap<String, Any>): List<ChatData> {
        return retryIO { apiDevice.searchChatsAsync(params) }.data
    }

    suspend fun readChat(chatId: Int, broadcast: Boolean) {
        retryIO {
            // The broadcast flag is checked inside the retried block, so every attempt calls the
            // same endpoint.
            if (broadcast) {
                apiDevice.readBroadcastChatAsync(chatId)
            } else {
                apiDevice.readChatAsync(chatId)
            }
        }
    }

    suspend fun getBroadcastChatMessages(id: Int, options: HashMap<String, Any>): NMessagesResponse {
        return retryIO { apiDevice.getBroadcastChatMessagesAsync(id, options) }
    }

    suspend fun getKbCategories(): List<Category> {
        return retryIO { kbApi.getKbCategoriesAsync() }.data
    }

    suspend fun searchKbArticles(searchQuery: String): NKbSearchData {
        return retryIO { kbApi.searchKbArticlesAsync(hashMapOf("searchQuery" to searchQuery)) }
    }

    suspend fun rateKbArticle(articleId: Int, rate: Int, recordId: Int): KbRatingResponse {
        // Passes 3 to retryIO instead of the default used by most calls here. A recordId above
        // zero updates that existing rating and sends the id in both the path and the body. Zero
        // or a negative id creates a new rating, so 0 works as "no record yet".
        return retryIO(3) {
            if (recordId > 0) {
                kbApi.updateRateKbArticleAsync(recordId, hashMapOf("article" to articleId, "type" to rate, "id" to recordId))
            } else {
                kbApi.rateKbArticleAsync(hashMapOf("article" to articleId, "type" to rate))
            }
        }
    }

    suspend fun uploadFile(file: MultipartBody.Part): UploadResult {
        // Not wrapped in retryIO, so the upload is attempted once and any failure goes straight to
        // the caller.
        return apiDevice.uploadFileAsync(file)
    }

    suspend fun getKbArticlePreview(recordId: Int): ArticlePreview {
        // Passes 5 to retryIO, the only count other than the default and the 3 used for ratings.
        return retryIO(5) { kbApi.getKbArticlePreviewAsync(recordId) }
    }

    suspend fun getApplication(id: Int): ChatWidgetState {
        return retryIO { apiProduct.getApplicationAsync(id) }
    }

    suspend fun setAutoMessageClicked(chatId: Int) {
        // This call and the five below differ only in the endpoint called. Each is retried and its
        // response discarded.
        retryIO { apiDevice.setAutoMessageClickedAsync(chatId) }
    }

    suspend fun openAutoMessage(chatId: Int) {
        retryIO { apiDevice.openAutoMessageAsync(chatId) }
    }

    suspend fun setAutoMessageReplied(chatId: Int) {
        retryIO { apiDevice.setAutoMessageRepliedAsync(chatId) }
    }

    suspend fun setManualMessageClicked(chatId: Int) {
        retryIO { apiDevice.setManualMessageClickedAsync(chatId) }
    }

    suspend fun openManualMessage(chatId: Int) {
        retryIO { apiDevice.openManualMessageAsync(chatId) }
    }

    suspend fun setManualMessageReplied(chatId: Int) {
        retryIO { apiDevice.setManualMessageRepliedAsync(chatId) }
    }
}
