package com.synevik.library

import androidx.room.Dao
import androidx.room.Query

@Dao
internal interface UserDao : EntityDao<MessageEntity> {

    @Query("SELECT COUNT(*) FROM MessageEntity WHERE id = :id AND agentId = :agentId")
    suspend fun count(id: Int, agentId: Int): Int

    @Query("SELECT * FROM MessageEntity WHERE id = :id AND agentId = :agentId")
    suspend fun getMessage(id: Int, agentId: Int): MessageEntity?
}
