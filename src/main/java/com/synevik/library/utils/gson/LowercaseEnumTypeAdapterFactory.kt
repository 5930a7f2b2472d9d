/*
 * Gson factory that writes every enum as the lowercase form of its toString() and reads it back by
 * that same string. Non-enum types get null, so Gson picks another adapter for them.
 */
package com.synevik.library.utils.gson

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.util.Locale

internal class LowercaseEnumTypeAdapterFactory : TypeAdapterFactory {

    @Suppress("UNCHECKED_CAST")
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        val rawType = type.rawType as? Class<T>
        if (rawType != null && rawType.isEnum) {
            // The map is keyed by the lowercase name, so FOO_BAR is read from "foo_bar". If two
            // constants lowercase to the same key, toMap keeps the later one.
            val map = rawType.enumConstants
                ?.map { it.toLowercaseName() to it }
                ?.toMap()
                ?: emptyMap()
            return object : TypeAdapter<T>() {
                override fun read(reader: JsonReader): T? =
                    if (reader.peek() == JsonToken.NULL) null.also { reader.nextNull() }
                    else map[reader.nextString()] as? T

                override fun write(out: JsonWriter, value: T?) {
                    if (value == null) {
                        out.nullValue()
                    } else {
                        out.value(value.toLowercaseName())
                    }
                }
            }
        }
        return null
    }

    private fun Any?.toLowercaseName(): String {
        // Locale.US keeps the lowercasing the same whatever the device locale is.
        return this.toString().lowercase(Locale.US)
    }
}
