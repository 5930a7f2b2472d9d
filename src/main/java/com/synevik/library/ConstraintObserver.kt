/*
 * Callback interface that receives a constraint's new value, annotated for calls on the main
 * thread.
 */
package com.synevik.library

import androidx.annotation.MainThread

interface ConstraintObserver<T : Any?> {
    @MainThread
    fun onConstraintChanged(newValue: T)
}
