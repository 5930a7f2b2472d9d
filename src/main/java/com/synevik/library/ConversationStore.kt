/*
 * Contract for keeping per-session conversation data: the current and previous ConversationState,
 * the active session id and an attachment.
 */
package com.synevik.library

interface ConversationStore {
    var attachment: InitModel?

    val state: ConversationState?

    val previousState: ConversationState?

    fun setSessionId(sessionId: String?)

    fun putState(sessionId: String, state: ConversationState)

    fun putPreviousState(sessionId: String?, state: ConversationState)

    fun clear()
}
