package com.synevik.library

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Contains information about how to create a [T], given an instance of [CreationExtras].
 *
 * @param T the type of [ViewModel] to construct.
 */
public class ViewModelInitializer<T : ViewModel>(
    /**
     * Returns the class that represents [T].
     */
    public val clazz: Class<T>,
    public val initializer: (CreationExtras) -> T
)
