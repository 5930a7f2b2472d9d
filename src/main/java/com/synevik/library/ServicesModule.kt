package com.synevik.library

import org.koin.core.module.Module

object ServicesModule : (Module) -> Unit {

    /**
     * Matches the module-configuring function type, so the object itself can be passed wherever
     * such a lambda is expected.
     */
    override operator fun invoke(module: Module) = module.declareDefinitions()

    // Every definition is registered as a factory in the root scope.
    private fun Module.declareDefinitions() {
        // Each lookup of any of these definitions creates a new instance, so no instance is shared
        // between callers.
        factory(definition = ChatSessionDefinition)

        factory(definition = ChatViewModelFactoryDefinition)

        // The conversation's pre-chat form: one per ChatViewModel.
        factory { PreChatForm() }

        factory(definition = ChatListViewModelDefinition)

        factory(definition = ChatsListViewModelDefinition)

        factory(definition = PreChatControllerDefinition)

        factory(definition = ChatViewModelDefinition)

        factory(definition = HomeViewModelDefinition)

        factory(definition = KbViewModelDefinition)

        // One theme for all chat screens: the main screen sets it, the fragments read it.
        single(definition = ThemeControllerDefinition)
    }
}
