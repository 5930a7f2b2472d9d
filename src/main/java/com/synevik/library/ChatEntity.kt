package com.synevik.library

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A chat kept on the device.
 */
@Entity
data class ChatEntity(
    @PrimaryKey val id: Int,
    val unreadCount: Int = 0
)
