package com.synevik.library

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.koin.androidx.viewmodel.factory.KoinViewModelFactory
import org.koin.core.scope.Scope

/**
 * Gets a ViewModel for [resolveViewModel]: from the provider of its store, made by Koin from the scope.
 */
internal object ViewModelResolver {

    // A qualified ViewModel is kept in the store under its qualifier, so two qualifiers give two instances.
    fun <T : ViewModel> resolve(provider: ViewModelProvider, viewModelParameters: ViewModelParameters<T>): T {
        val clazz = viewModelParameters.clazz.java
        val qualifier = viewModelParameters.qualifier ?: return provider[clazz]
        return provider[qualifier.value, clazz]
    }

    fun <T : ViewModel> createFactory(scope: Scope, viewModelParameters: ViewModelParameters<T>): ViewModelProvider.Factory =
        KoinViewModelFactory(viewModelParameters.clazz, scope, viewModelParameters.qualifier, viewModelParameters.parameters)
}
