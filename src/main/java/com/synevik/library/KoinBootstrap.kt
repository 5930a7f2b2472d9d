package com.synevik.library

import org.koin.core.KoinApplication
import org.koin.dsl.KoinAppDeclaration
import org.koin.dsl.koinApplication

/**
 * Starts the SDK's isolated Koin application (not the global one, so a host using Koin keeps its
 * own) and hands its container to KoinHolder for the classes that resolve through it.
 */
internal object KoinBootstrap {

    fun createKoinApp(appDeclaration: KoinAppDeclaration): KoinApplication =
        koinApplication(appDeclaration).also { KoinHolder.koin = it.koin }
}
