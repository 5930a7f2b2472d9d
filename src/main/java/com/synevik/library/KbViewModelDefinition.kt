package com.synevik.library

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Builds a KbViewModel from the Android context and the session manager; parameters are ignored.
 */
internal object KbViewModelDefinition : (Scope, ParametersHolder) -> KbViewModel {
    override operator fun invoke(scope: Scope, params: ParametersHolder) = KbViewModel(
        scope.androidContext(),
        scope.get(),
    )
}
