package com.synevik.library

/**
 * Both conversions use the same charset, Charsets.UTF_8.
 */
fun String.asUtf8ToByteArray(): ByteArray = this.toByteArray(Charsets.UTF_8)

fun ByteArray.toUtf8String(): String = String(this, Charsets.UTF_8)
