package com.synevik.library

/**
 * Both conversions use the same charset, du.b.
 */
fun String.asUtf8ToByteArray(): ByteArray = this.toByteArray(du.b)

fun ByteArray.toUtf8String(): String = String(this, du.b)
