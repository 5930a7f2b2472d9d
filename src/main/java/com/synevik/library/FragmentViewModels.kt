package com.synevik.library

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import org.koin.core.parameter.ParametersHolder
import kotlin.reflect.KClass

/**
 * Resolves T from Koin for the holder that owner supplies, passing parameters on.
 */
fun <T : ViewModel> Fragment.getViewModelForFragment(
    qualifier: Qualifier?,
    clazz: KClass<T>,
    owner: () -> ViewModelHolder,
    parameters: (() -> ParametersHolder)?
): T = getViewModel(getKoin(), qualifier, owner, clazz, null, parameters)
