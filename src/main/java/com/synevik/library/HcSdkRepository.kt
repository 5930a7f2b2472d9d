/*
 * Wraps the SDK database's DAOs in suspend calls that store and fetch messages and per-chat draft
 * text, and exposes a LiveData stream of drafts.
 */
package com.synevik.library

import androidx.lifecycle.LiveData

import com.synevik.library.repository.storage.database.HcSdkDatabase

internal class HcSdkRepository(private val db: HcSdkDatabase) {

    suspend fun saveMessage(message: MessageEntity) { db.userDao.insert(message) }
    suspend fun countMessages(id: Int, agentId: Int) = db.userDao.count(id, agentId)
    suspend fun getMessage(id: Int, agentId: Int) = db.userDao.getMessage(id, agentId)

    /**
     * The draft is looked up first and deleted only if found, so removing a chat without a draft
     * does nothing.
     */
    suspend fun removeDraft(chatId: Int) { getDraft(chatId)?.also { db.chatDao.delete(it) } }
    suspend fun getDraft(chatId: Int) = db.chatDao.getDraft(chatId)
    suspend fun saveDraft(chatId: Int, text: String?) { db.chatDao.insert(DDraftMessage(chatId, text)) }
    fun observeDrafts(): LiveData<DDraftMessage> = db.chatDao.getDrafts()
}
