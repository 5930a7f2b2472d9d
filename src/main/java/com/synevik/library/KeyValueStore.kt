package com.synevik.library

import android.content.SharedPreferences

/**
 * Typed access to one preferences file; the stores keep their fields through it. As a
 * NullableStringProperty it holds the SDK's organization (domain).
 */
internal class KeyValueStore(private val prefs: SharedPreferences) : NullableStringProperty {

    override var value: String?
        get() = getString(KEY_VALUE)
        set(value) = putString(KEY_VALUE, value)

    fun getString(key: String): String? = prefs.getString(key, null)

    fun putString(key: String, value: String?) {
        prefs.edit().putString(key, value).apply()
    }

    fun getInt(key: String): Int? = if (prefs.contains(key)) prefs.getInt(key, 0) else null

    fun putInt(key: String, value: Int?) {
        if (value == null) remove(key) else prefs.edit().putInt(key, value).apply()
    }

    fun getBoolean(key: String, default: Boolean): Boolean = prefs.getBoolean(key, default)

    fun putBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }

    fun hasAny(predicate: (String) -> Boolean): Boolean = prefs.all.keys.any(predicate)

    fun removeAll(predicate: (String) -> Boolean) {
        val editor = prefs.edit()
        prefs.all.keys.filter(predicate).forEach { editor.remove(it) }
        editor.apply()
    }

    private companion object {
        const val KEY_VALUE = "value"
    }
}
