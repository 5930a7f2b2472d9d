package com.synevik.library

import android.view.View
import androidx.annotation.MainThread

internal interface ClearableView<T : View> : TargetView<T> {
    /**
     * Callers must invoke this on the main thread.
     */
    @MainThread
    fun onClear()
}
