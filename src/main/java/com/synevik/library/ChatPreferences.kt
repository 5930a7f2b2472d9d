/*
 * Serves chat settings stored in SharedPreferences through AdvancedStore.
 */
package com.synevik.library

import android.content.SharedPreferences

import com.google.gson.Gson

internal class ChatPreferences(private val sp: SharedPreferences, gson: Gson) : AdvancedStore {

    /**
     * Defaults to true when the key was never written.
     */
    override fun shouldReadChatOnOpen(): Boolean = sp.getBoolean("shouldReadChatOnOpen", true)
}
