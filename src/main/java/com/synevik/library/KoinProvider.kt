package com.synevik.library

import org.koin.core.Koin

/**
 * Gives the SDK's own Koin container, kept apart from any container of the host app.
 */
internal interface KoinProvider {
    fun get(): Koin
}
