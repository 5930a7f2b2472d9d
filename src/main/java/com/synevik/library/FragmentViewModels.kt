/*
 * Adds a Fragment extension that resolves a ViewModel of the given class from the fragment's Koin
 * scope, passing the qualifier, owner supplier and optional parameters straight through.
 */
package com.synevik.library

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import kotlin.reflect.KClass
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
fun <T : ViewModel> Fragment.getViewModelForFragment(
    qualifier: Qualifier?,
    clazz: KClass<T>,
    owner: () -> ViewModelHolder,
    parameters: (() -> ParametersHolder)?
): T = getKoinScope().getViewModel(qualifier, owner, clazz, null, parameters)
