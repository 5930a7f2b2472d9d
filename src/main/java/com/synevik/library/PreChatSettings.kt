/*
 * Gson model for pre-chat settings: an enabled flag plus a list of items that may contain nulls.
 * Both default to empty or disabled when absent. Equality compares the flag and the list element
 * by element, and the hash uses 1 or 0 for the flag.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

internal class PreChatSettings(
    @SerializedName("is_enabled") val isEnabled: Boolean = false,
    @SerializedName("settings") val settings: List<PreChatSettingItem?> = listOf()
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PreChatSettings) return false
        if (isEnabled != other.isEnabled) return false
        if (settings != other.settings) return false

        return true
    }

    override fun hashCode(): Int {
        var result = if (isEnabled) 1 else 0
        result = 31 * result + settings.hashCode()
        return result
    }

    override fun toString(): String {
        return "NPreChatSettings(isEnabled=$isEnabled, settings=$settings)"
    }
}
