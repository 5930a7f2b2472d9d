/*
 * Room entity holding at most one draft per chat, keyed by chatId. The timestamp defaults to the
 * moment the object is created.
 */
package com.synevik.library

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class DDraftMessage(
    @PrimaryKey val chatId: Int,
    val text: String?,
    val timestamp: Long = System.currentTimeMillis()
)
