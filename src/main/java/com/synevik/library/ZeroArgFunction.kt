package com.synevik.library

/**
 * A function of no arguments: Kotlin's own () -> R under the name the SDK's files use.
 */
typealias ZeroArgFunction<R> = () -> R
