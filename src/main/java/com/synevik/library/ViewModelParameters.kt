/*
 * Bundles what resolving a view model through Koin needs: class, optional qualifier, lazily built
 * state bundle and parameters, the store and the registry owner.
 */
package com.synevik.library

import android.os.Bundle
import androidx.lifecycle.ViewModelStore
import kotlin.reflect.KClass
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ViewModelParameters<T : Any>(
    val clazz: KClass<T>,
    val qualifier: Qualifier?,
    val state: (() -> Bundle)?,
    parameters: (() -> ParametersHolder)?,
    val viewModelStore: ViewModelStore,
    val registryOwner: StateRegistry?,
) {
    val parameters: (() -> ParametersHolder)? = parameters
}
