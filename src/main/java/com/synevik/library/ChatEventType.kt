/*
 * Maps lowercase, underscore-separated event names to enum constants in two ways: Gson uses each
 * SerializedName when reading or writing JSON, and parse turns a raw string into a constant by
 * upper-casing it, falling back to NONE.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName
import java.util.Locale

internal enum class ChatEventType(code: Int) {
    @SerializedName("none") NONE(-1),
    @SerializedName("conversation_closed") CONVERSATION_CLOSED(0),
    @SerializedName("conversation_reopened") CONVERSATION_REOPENED(1),
    @SerializedName("conversation_replied") CONVERSATION_REPLIED(2),
    @SerializedName("chat_transferred") CHAT_TRANSFERRED(3),
    @SerializedName("by") BY(4),
    @SerializedName("conversation_started") CONVERSATION_STARTED(5),
    @SerializedName("chat_assigned") CHAT_ASSIGNED(6),
    @SerializedName("chat_unassigned") CHAT_UNASSIGNED(7),
    @SerializedName("set_rating") SET_RATING(8),
    @SerializedName("request_rating") REQUEST_RATING(9),
    @SerializedName("transcript_sent") TRANSCRIPT_SENT(10),
    @SerializedName("client_blocked") CLIENT_BLOCKED(11),
    @SerializedName("client_unblocked") CLIENT_UNBLOCKED(12),
    @SerializedName("client_subscribed") CLIENT_SUBSCRIBED(13),
    @SerializedName("client_unsubscribed") CLIENT_UNSUBSCRIBED(14),
    @SerializedName("chat_status_changed") CHAT_STATUS_CHANGED(15),
    @SerializedName("resolution_time") RESOLUTION_TIME(16);

    internal companion object {

        fun parse(event: String?): ChatEventType {
            if (event == null) return NONE
            return try {
                // This works because each serialized name is its constant's name in lowercase, so
                // "chat_assigned" becomes CHAT_ASSIGNED. Locale.ROOT keeps the upper-casing the
                // same whatever the device language.
                valueOf(event.uppercase(Locale.ROOT))
            } catch (exception: IllegalArgumentException) {
                // valueOf throws for an unrecognised name such as "foo", which then maps to NONE
                // instead of failing the caller.
                NONE
            }
        }
    }
}
