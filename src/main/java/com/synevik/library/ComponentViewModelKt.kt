package com.synevik.library

import android.content.ComponentCallbacks
import androidx.lifecycle.ViewModel
import org.koin.core.parameter.ParametersHolder

/**
 * Resolves the view model from this component's Koin scope. The owner and parameters are passed
 * through unchanged as zero-argument functions.
 */
fun <T : ViewModel> ComponentCallbacks.resolveViewModel(
    qualifier: Qualifier?,
    clazz: KClass<T>,
    owner: ZeroArgFunction<ViewModelHolder>,
    parameters: ZeroArgFunction<out ParametersHolder>?
): T {
    return getKoinScope().getViewModel(
        qualifier = qualifier,
        owner = owner,
        clazz = clazz,
        parameters = parameters
    )
}
