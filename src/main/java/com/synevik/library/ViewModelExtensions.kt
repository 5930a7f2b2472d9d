/*
 * Resolves a ViewModel from a Koin scope. The owner supplies a store and a registry, and these are
 * bundled with the class, qualifier, state and parameters. ViewModelResolver then creates the
 * ViewModel through a ViewModelProvider on that store, using a factory bound to this scope.
 */
package com.synevik.library

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

fun <T : ViewModel> Scope.getViewModel(
    qualifier: Qualifier? = null,
    owner: () -> ViewModelHolder,
    clazz: KClass<T>,
    state: (() -> Bundle)? = null,
    parameters: (() -> ParametersHolder)? = null
): T {
    // Owner is invoked once per call. Its result is destructured in component order.
    val (vmStore, registry) = owner.invoke()
    return resolveViewModel(ViewModelParameters(clazz, qualifier, state, parameters, vmStore, registry))
}

fun <T : ViewModel> Scope.resolveViewModel(
    viewModelParameters: ViewModelParameters<T>
): T = ViewModelResolver.resolve(
    provider = ViewModelProvider(
        viewModelParameters.viewModelStore,
        ViewModelResolver.createFactory(this, viewModelParameters)
    ),
    viewModelParameters = viewModelParameters
)
