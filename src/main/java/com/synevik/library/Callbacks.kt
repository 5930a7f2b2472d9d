/*
 * Holds an optional close handler that receives a value of type T; null means no handler.
 */
package com.synevik.library

data class Callbacks<T>(val onClose: ((T) -> Unit)? = null)
