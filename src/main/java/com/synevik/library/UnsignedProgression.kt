package com.synevik.library

/**
 * Base class of [UnsignedRange]; it adds nothing of its own.
 */
open class UnsignedProgression
