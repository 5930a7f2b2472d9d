/*
 * Converts a JSON value into a Timestamp whose time is in milliseconds. JSON null gives a fresh
 * Timestamp, a whole number is read as seconds, and a ten-digit-dot-three-digit string is read as
 * seconds with a millisecond fraction. Anything else goes to DateTimeUtils.parseFirstMatch with
 * three date-time patterns.
 */
package com.synevik.library.repository.remote.deserializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.synevik.library.DateTimeUtils
import com.synevik.library.Timestamp
import java.lang.reflect.Type

class TimeDataDeserializer : JsonDeserializer<Timestamp> {

    @Throws(JsonParseException::class)
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): Timestamp {
        val timestamp = Timestamp()
        if (json.isJsonNull) return timestamp
        var jsonString = json.asString
        // A whole number counts as seconds: "1234567890" becomes 1234567890000.
        jsonString.toLongOrNull()?.let { timestamp.time = it * 1000L }
            ?: if (Regex("\\d{10}\\.\\d{3}").matches(jsonString)) {
            // Seconds with a millisecond fraction: dropping the dot gives milliseconds
            jsonString = jsonString.replace(".", "")
            // For example, "1234567890.123" becomes 1234567890123 milliseconds.
            timestamp.time = jsonString.toLongOrNull() ?: 0
        } else {
            timestamp.time = DateTimeUtils.parseFirstMatch(
                jsonString,
                "yyyy-MM-dd HH:mm:ss.SSS",
                "yyyy-MM-dd HH:mm:ss",
                "yyyy-MM-dd HH:mm"
            )
        }
        return timestamp
    }
}
