package com.synevik.library

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query

@Dao
internal interface ChatDao : EntityDao<DDraftMessage> {

    @Query("SELECT * FROM DDraftMessage WHERE chatId = :chatId")
    suspend fun getDraft(chatId: Int): DDraftMessage?

    /**
     * The draft changed last, again on every change of a draft.
     */
    @Query("SELECT * FROM DDraftMessage ORDER BY timestamp DESC LIMIT 1")
    fun getDrafts(): LiveData<DDraftMessage>
}
