package com.synevik.library

import com.google.gson.Gson
import com.synevik.library.core.models.user.HCUser

/**
 * The customer of this device: the device id (unreadCount), the host's user, the customer and
 * visitor ids, the user id (language) and flags.
 */
internal class ClientStore(private val store: KeyValueStore, private val gson: Gson) : ChatSessionState {

    /**
     * The device id with whether the last user update failed; auth still sends the visitor id
     * after a failed update.
     */
    override val unreadFlow: Tuple2<Int, Boolean>
        get() = Tuple2(unreadCount, store.getBoolean(KEY_UPDATE_FAILED, false))

    override var unreadCount: Int
        get() = store.getInt(KEY_DEVICE_ID) ?: -1
        set(value) {
            store.putInt(KEY_DEVICE_ID, value)
            store.putBoolean(KEY_UPDATE_FAILED, false)
        }

    override var user: HCUser?
        get() = store.getString(KEY_USER)?.let { gson.fromJson(it, HCUser::class.java) }
        set(value) = store.putString(KEY_USER, value?.let { gson.toJson(it) })

    override var agentId: Int?
        get() = store.getInt(KEY_CUSTOMER_ID)
        set(value) = store.putInt(KEY_CUSTOMER_ID, value)

    override var visitorId: Int?
        get() = store.getInt(KEY_VISITOR_ID)
        set(value) = store.putInt(KEY_VISITOR_ID, value)

    override var token: String?
        get() = store.getString(KEY_TOKEN)
        set(value) = store.putString(KEY_TOKEN, value)

    override var language: String?
        get() = store.getString(KEY_USER_ID)
        set(value) = store.putString(KEY_USER_ID, value)

    override var isMuted: Boolean
        get() = store.getBoolean(KEY_MUTED, false)
        set(value) = store.putBoolean(KEY_MUTED, value)

    /**
     * Forgets the customer; a full clear forgets the device too.
     */
    override fun clear(full: Boolean) {
        listOf(KEY_USER, KEY_CUSTOMER_ID, KEY_VISITOR_ID, KEY_TOKEN, KEY_USER_ID, KEY_MUTED)
            .forEach { store.remove(it) }
        if (full) {
            store.remove(KEY_DEVICE_ID)
            store.remove(KEY_UPDATE_FAILED)
        }
    }

    override fun markAllRead() {
        store.putBoolean(KEY_UPDATE_FAILED, true)
    }

    override fun saveTag(tag: String) {
        store.putString(KEY_SCREEN_TAG, tag)
    }

    private companion object {
        const val KEY_DEVICE_ID = "device_id"
        const val KEY_UPDATE_FAILED = "update_failed"
        const val KEY_USER = "user"
        const val KEY_CUSTOMER_ID = "customer_id"
        const val KEY_VISITOR_ID = "visitor_id"
        const val KEY_TOKEN = "token"
        const val KEY_USER_ID = "user_id"
        const val KEY_MUTED = "muted"
        const val KEY_SCREEN_TAG = "screen_tag"
    }
}
