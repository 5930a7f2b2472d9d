package com.synevik.library

import com.google.gson.Gson
import com.synevik.library.core.options.HCOptions

/**
 * The host's options (read again by PushReceiver from "options_data") and the application
 * settings per application id, with the flags taken from them.
 */
internal class SettingsStore(private val store: KeyValueStore, private val gson: Gson) : ChatStateStore2 {

    override fun getItemAt(index: Int): ChatWidgetState? =
        store.getString(KEY_APPLICATION + index)?.let { gson.fromJson(it, ChatWidgetState::class.java) }

    override fun setItemAt(index: Int, item: ChatWidgetState?) {
        store.putString(KEY_APPLICATION + index, item?.let { gson.toJson(it) })
    }

    override var options: HCOptions?
        get() = store.getString(KEY_OPTIONS)?.let { gson.fromJson(it, HCOptions::class.java) }
        set(value) = store.putString(KEY_OPTIONS, value?.let { gson.toJson(it) })

    override fun setAutoRefresh(autoRefresh: Boolean) {
        store.putBoolean(KEY_AUTO_REFRESH, autoRefresh)
    }

    /**
     * The flag setAutoRefresh stores; on until the settings say otherwise.
     */
    override val isSoundEnabled: Boolean
        get() = store.getBoolean(KEY_AUTO_REFRESH, true)

    override var isMuted: Boolean
        get() = store.getBoolean(KEY_MUTED, false)
        set(value) = store.putBoolean(KEY_MUTED, value)

    /**
     * Forgets the cached application settings and their flags; the options stay.
     */
    override fun reset() {
        store.removeAll { it.startsWith(KEY_APPLICATION) }
        listOf(KEY_AUTO_REFRESH, KEY_MUTED, KEY_PAUSED).forEach { store.remove(it) }
    }

    override fun setPaused(paused: Boolean) {
        store.putBoolean(KEY_PAUSED, paused)
    }

    override val isLoaded: Boolean
        get() = store.hasAny { it.startsWith(KEY_APPLICATION) }

    override val isOpen: Boolean
        get() = store.getBoolean(KEY_PAUSED, true)

    private companion object {
        const val KEY_APPLICATION = "application_"
        const val KEY_OPTIONS = "options_data"
        const val KEY_AUTO_REFRESH = "auto_refresh"
        const val KEY_MUTED = "muted"
        const val KEY_PAUSED = "paused"
    }
}
