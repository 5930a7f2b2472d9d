package com.synevik.library

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Builds a PreChatController from the Android context and the session manager; parameters are ignored.
 */
internal object PreChatControllerDefinition : (Scope, ParametersHolder) -> PreChatController {
    override operator fun invoke(scope: Scope, params: ParametersHolder) = PreChatController(
        scope.androidContext(),
        scope.get(),
    )
}
