/*
 * An Error that carries a message together with its underlying cause.
 */
package com.synevik.library

class WrappedError(message: String, cause: Throwable) : Error(message, cause)
