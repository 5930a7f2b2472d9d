/*
 * Koin definition that builds an ArticleViewModel from the scope's Android context and a second
 * dependency that the same scope resolves by type.
 */
package com.synevik.library

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ChatViewModelDefinition : (Scope, ParametersHolder) -> ArticleViewModel {
    override operator fun invoke(scope: Scope, params: ParametersHolder) = ArticleViewModel(
        scope.androidContext(),
        scope.get(),
    )
}
