package com.synevik.library

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Builds the ThemeController the chat screens share; parameters are ignored.
 */
object ThemeControllerDefinition : (Scope, ParametersHolder) -> ThemeController {
    override operator fun invoke(scope: Scope, params: ParametersHolder) = ThemeController(
        scope.androidContext(),
    )
}
