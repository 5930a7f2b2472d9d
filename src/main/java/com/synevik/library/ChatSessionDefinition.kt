package com.synevik.library

import org.koin.core.qualifier.named
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Builds the ChatSession behind SyneVik's calls, with the "hc_sdk" message sender; parameters are ignored.
 */
internal object ChatSessionDefinition : (Scope, ParametersHolder) -> ChatSession {
    override operator fun invoke(scope: Scope, params: ParametersHolder) = ChatSession(
        scope.androidContext(),
        scope.get(),
        scope.get(named("hc_sdk")),
    )
}
