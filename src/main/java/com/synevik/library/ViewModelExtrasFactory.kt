package com.synevik.library

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras

/**
 * The creation extras a fragment hands its view models: the application, once attached.
 */
internal object ViewModelExtrasFactory {

    fun create(fragment: Fragment): CreationExtras = MutableCreationExtras().apply {
        fragment.activity?.application?.let { set(ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY, it) }
    }
}
