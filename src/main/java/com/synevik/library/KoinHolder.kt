package com.synevik.library

import org.koin.core.Koin

/**
 * Throws IllegalStateException whenever no Koin instance is held; it never returns null.
 */
internal object KoinHolder : KoinProvider {
  var koin: Koin? = null

  override fun get(): Koin = koin ?: error("KoinApplication has not been started")
}
