package com.synevik.library

import androidx.room.Entity

/**
 * A message kept on the device, keyed by its id and the agent it came from.
 */
@Entity(primaryKeys = ["id", "agentId"])
data class MessageEntity(
    val id: Int,
    val agentId: Int,
    val text: String?,
    val createdAt: Long = System.currentTimeMillis()
)
