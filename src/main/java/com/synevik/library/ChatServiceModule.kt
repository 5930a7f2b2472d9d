package com.synevik.library

import org.koin.core.module.Module

internal object ChatServiceModule : Function1<Module, Unit> {
    override fun invoke(module: Module) = module.defineModule()
}

private fun Module.defineModule() {
    // One EventBus per container, built on the bound HcSdkRepository.
    single { EventBusFactory.provideChatService(get()) }
}

private object EventBusFactory {
    fun provideChatService(sdkRepository: HcSdkRepository) = EventBus(sdkRepository)
}
