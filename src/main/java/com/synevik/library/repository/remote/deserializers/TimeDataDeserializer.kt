package com.synevik.library.repository.remote.deserializers

import com.google.gson.JsonParseException
import com.synevik.library.DateTimeUtils
import com.synevik.library.Timestamp
import com.synevik.library.ut0
import com.synevik.library.vt0
import com.synevik.library.wt0
import java.lang.reflect.Type

class TimeDataDeserializer : vt0<Timestamp> {

    @Throws(JsonParseException::class)
    override fun deserialize(
        json: wt0,
        typeOfT: Type,
        context: ut0
    ): Timestamp {
        val timestamp = Timestamp()
        if (json.o()) return timestamp
        var jsonString = json.m()
        // A bare integer counts seconds; multiplying by 1000 stores milliseconds, so 1234567890
        // becomes 1234567890000.
        jsonString.toLongOrNull()?.let { timestamp.time = it * 1000L }
            ?: if (Regex("\\d{10}\\.\\d{3}").matches(jsonString)) {
            // Seconds with a millisecond fraction: dropping the dot gives milliseconds
            jsonString = jsonString.replace(".", "")
            timestamp.time = jsonString.toLongOrNull() ?: 0
        } else {
            // Any other text is read as a date string, with the millisecond pattern listed before
            // the shorter ones.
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
