package com.synevik.library

import com.google.gson.JsonObject

// Reads the value under key as an Int; null when missing, JSON null or not numeric.
fun JsonObject.getIntOrNull(key: String): Int? {
    // toIntOrNull also yields null for text such as "2.0" or for numbers beyond the Int range.
    val element = get(key)
    return if (element == null || element.isJsonNull) null else element.asString?.toIntOrNull()
}
