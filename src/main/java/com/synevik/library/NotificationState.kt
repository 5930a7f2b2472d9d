package com.synevik.library

/**
 * Whether the chats list is on screen (SyneVik.isChatsListVisible).
 */
internal object NotificationState {

    @Volatile
    var enabled: Boolean = false

    fun isEnabled(): Boolean = enabled
}
