package com.synevik.library

import org.koin.core.qualifier.named
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Builds the conversation's ChatViewModel (video service, "hc_sdk" message sender, pre-chat form, message mappers); parameters are ignored.
 */
internal object ChatViewModelFactoryDefinition : (Scope, ParametersHolder) -> ChatViewModel {
    override operator fun invoke(scope: Scope, params: ParametersHolder) = ChatViewModel(
        scope.androidContext(),
        scope.get(),
        scope.get(),
        scope.get(named("hc_sdk")),
        scope.get(),
        scope.get(),
    )
}
