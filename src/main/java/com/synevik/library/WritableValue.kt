package com.synevik.library

/**
 * A value that can be written; base of [SettableValue]. It declares no members.
 */
interface WritableValue
