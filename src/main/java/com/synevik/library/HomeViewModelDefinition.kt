/*
 * Koin definition that builds a HomeViewModel from the scope's Android context and a second
 * dependency that the same scope resolves by type.
 */
package com.synevik.library

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object HomeViewModelDefinition : (Scope, ParametersHolder) -> HomeViewModel {
    override operator fun invoke(scope: Scope, params: ParametersHolder) = HomeViewModel(
        scope.androidContext(),
        scope.get(),
    )
}
