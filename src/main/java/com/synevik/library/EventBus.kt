package com.synevik.library

import androidx.lifecycle.LiveData

/**
 * The session's local store over the SDK database: chat drafts and the current customer whose
 * stored data is read.
 */
internal class EventBus(private val repository: HcSdkRepository) {

    private var customerId: Int? = null

    /** The customer's article ratings by article id. */
    private val ratings = java.util.concurrent.ConcurrentHashMap<Int, ArticleRating>()

    /**
     * The draft changed last, again on every change of a draft.
     */
    val textChanges: LiveData<DDraftMessage>
        get() = repository.observeDrafts()

    fun setCustomerId(id: Int) {
        customerId = id
    }

    suspend fun getText(chatId: Int): DDraftMessage? = repository.getDraft(chatId)

    suspend fun saveText(chatId: Int, text: String?) = repository.saveDraft(chatId, text)

    suspend fun remove(chatId: Int) = repository.removeDraft(chatId)

    /** The server's id of the customer's rating of the article, null when it was not rated. */
    fun findVisitorId(articleId: Int): Int? = ratings[articleId]?.id

    fun saveRating(rating: ArticleRating) {
        ratings[rating.articleId] = rating
    }

    fun getRating(articleId: Int): ArticleRating? = ratings[articleId]
}
