/*
 * Registers a Koin singleton SocketRepository built from the container's Gson, applied whenever
 * SocketModule is invoked on a Module.
 */
package com.synevik.library

import com.google.gson.Gson
import com.synevik.library.repository.socket.SocketRepository
import org.koin.core.module.Module

internal object SocketModule : Function1<Module, Unit> {
    override fun invoke(module: Module) = module.defineModule()
}

private fun Module.defineModule() {
    // The Gson instance must already be bound in the container.
    single { SocketRepositoryFactory.provideSocketRepository(get()) }
}

private object SocketRepositoryFactory {
    fun provideSocketRepository(gson: Gson) = SocketRepository(gson)
}
