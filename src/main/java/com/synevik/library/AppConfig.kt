/*
 * Holds one shared ConfigData that starts as the defaults and that load can replace by parsing the
 * assets file config.json with a lenient Gson. The top-level getters read whichever ConfigData is
 * current on each access, so they return defaults until a load succeeds.
 */
package com.synevik.library

import android.content.Context
import com.google.gson.GsonBuilder
import com.synevik.library.core.SyneVik
import org.koin.core.Koin

private var config: ConfigData = ConfigData()

fun load(context: Context) {
    // With the flag off, or on any read or parse failure, the previous ConfigData stays in place.
    if (!ConfigFlags.enabled) return
    try {
        val jsonStr = context.assets.open("config.json")
            .bufferedReader().use { return@use it.readText() }
        config = GsonBuilder()
            .enableComplexMapKeySerialization()
            .setLenient()
            .create()
            .fromJson(jsonStr, ConfigData::class.java)
    } catch (e: Exception) {
        // Use default ConfigData values if loading fails
    }
}

val retryLimit: Int get() = config.retryLimit
val timeout: Int get() = config.timeout
val isDebugEnabled: Boolean get() = config.isDebugEnabled
val optionalFlag: Boolean? get() = config.optionalFlag
val optionalLimit: Boolean? get() = config.optionalLimit
val isCacheEnabled: Boolean get() = config.isCacheEnabled
val isAnalyticsEnabled: Boolean get() = config.isAnalyticsEnabled
val isOfflineMode: Boolean get() = config.isOfflineMode
val isLoggingEnabled: Boolean get() = config.isLoggingEnabled

/**
 * Reads SyneVik.koinApp on each access rather than caching it.
 */
val koin: Koin get() = SyneVik.koinApp.koin
