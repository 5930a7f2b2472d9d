package com.synevik.library.repository.remote.deserializers

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.synevik.library.ChatMessage
import com.synevik.library.Timestamp
import java.lang.reflect.Type

/**
 * Reads a chat message (REST and socket); a JSON null or a non-object gives null. The fields are
 * read by a Gson of their own, with the server's time formats.
 */
internal class NMessageItemDeserializer : JsonDeserializer<ChatMessage?> {

    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(Timestamp::class.java, TimeDataDeserializer())
        .setLenient()
        .create()

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): ChatMessage? {
        if (!json.isJsonObject) return null
        return gson.fromJson(json, ChatMessage::class.java)
    }
}
