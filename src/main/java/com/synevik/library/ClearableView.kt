/*
 * A Coil view target that also exposes a clear callback, to be run on the main thread.
 */
package com.synevik.library

import android.view.View
import androidx.annotation.MainThread
import coil.target.ViewTarget

internal interface ClearableView<T : View> : ViewTarget<T> {
    @MainThread
    fun onClear()
}
