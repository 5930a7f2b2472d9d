package com.synevik.library

/**
 * An element of an [UnsignedIterable]. It declares no members.
 */
interface UnsignedNumber
