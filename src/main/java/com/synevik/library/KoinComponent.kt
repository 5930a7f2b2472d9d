package com.synevik.library

import org.koin.core.Koin

/**
 * A Koin component that resolves from the SDK's own container (KoinHolder), not from the global
 * one, so `inject`/`get` in SDK services and workers reach the SDK's definitions.
 */
interface KoinComponent : org.koin.core.component.KoinComponent {
    override fun getKoin(): Koin = KoinHolder.get()
}
