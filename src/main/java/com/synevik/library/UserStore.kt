package com.synevik.library

import com.google.gson.Gson

/**
 * The application (organization, id, secret) and the auth tokens, one access and one refresh
 * token per session (domain).
 */
internal class UserStore(private val store: KeyValueStore, private val gson: Gson) : ConversationStore {

    override var attachment: InitModel?
        get() = store.getString(KEY_INIT_MODEL)?.let { gson.fromJson(it, InitModel::class.java) }
        set(value) = store.putString(KEY_INIT_MODEL, value?.let { gson.toJson(it) })

    private val sessionId: String?
        get() = store.getString(KEY_SESSION)

    override val state: ConversationState?
        get() = sessionId?.let { read(KEY_STATE + it) }

    override val previousState: ConversationState?
        get() = sessionId?.let { read(KEY_PREVIOUS_STATE + it) }

    /**
     * Ends the session (logout, or the application changing): its tokens are forgotten, so the
     * next call authenticates again.
     */
    override fun setSessionId(sessionId: String?) {
        val id = sessionId ?: return
        store.remove(KEY_STATE + id)
        store.remove(KEY_PREVIOUS_STATE + id)
    }

    override fun putState(sessionId: String, state: ConversationState) {
        store.putString(KEY_SESSION, sessionId)
        store.putString(KEY_STATE + sessionId, gson.toJson(state))
    }

    override fun putPreviousState(sessionId: String?, state: ConversationState) {
        val id = sessionId ?: this.sessionId ?: return
        store.putString(KEY_PREVIOUS_STATE + id, gson.toJson(state))
    }

    /**
     * Forgets the tokens of every session; the application stays.
     */
    override fun clear() {
        store.removeAll { it.startsWith(KEY_STATE) || it.startsWith(KEY_PREVIOUS_STATE) }
    }

    private fun read(key: String): ConversationState? =
        store.getString(key)?.let { gson.fromJson(it, ConversationState::class.java) }

    private companion object {
        const val KEY_INIT_MODEL = "init_model"
        const val KEY_SESSION = "session_id"
        const val KEY_STATE = "state_"
        const val KEY_PREVIOUS_STATE = "previous_state_"
    }
}
