/*
 * Base callback whose success and error hooks default to doing nothing.
 */
package com.synevik.library.core

import androidx.annotation.Keep

@Keep
abstract class Callback<T> {
    open fun onSuccess(result: T) {}
    open fun onError(message: String) {}
}
