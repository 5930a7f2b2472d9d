package com.synevik.library

// Reads the value under key as an Int; null when missing, JSON null or not numeric.
fun yt0.getIntOrNull(key: String): Int? {
    // toIntOrNull also yields null for text such as "2.0" or for numbers beyond the Int range.
    val element = x(key)
    return if (element == null || element.o()) null else element.m()?.toIntOrNull()
}
