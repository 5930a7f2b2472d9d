/*
 * Describes the shared state of a chat session: unread count, user, agent and visitor ids, token,
 * language and mute flag, with clearing and marking read; the default resetVisitorId only nulls
 * visitorId.
 */
package com.synevik.library

import com.synevik.library.core.models.user.HCUser

internal interface ChatSessionState {
    val unreadFlow: Tuple2<Int, Boolean>

    var unreadCount: Int

    var user: HCUser?

    var agentId: Int?

    var visitorId: Int?

    var token: String?

    var language: String?

    fun resetVisitorId() {
        visitorId = null
    }

    var isMuted: Boolean

    fun clear(full: Boolean = false)

    fun markAllRead()

    /**
     * Keeps the tag of the last screen the SDK tracked.
     */
    fun saveTag(tag: String)
}
