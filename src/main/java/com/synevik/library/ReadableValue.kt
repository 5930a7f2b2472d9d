package com.synevik.library

/**
 * A value that can be read; base of [SettableValue]. It declares no members.
 */
interface ReadableValue<V>
