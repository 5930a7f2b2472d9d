/*
 * Extension for Android components that resolves a ViewModel of clazz from the component's Koin
 * scope, passing qualifier, owner and the optional parameters factory unchanged to getViewModel,
 * hence the KoinInternalApi opt-in.
 */
package com.synevik.library

import android.content.ComponentCallbacks
import androidx.lifecycle.ViewModel
import kotlin.reflect.KClass
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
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
