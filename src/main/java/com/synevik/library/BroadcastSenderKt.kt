/*
 * Sends SDK state and events as broadcasts. State goes out with action HC_STATE. Events go out
 * with action HC_EVENTS and carry the event type, an optional screen and an optional data map as
 * extras. Every function does nothing when the context is null.
 */
package com.synevik.library

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import com.synevik.library.core.SyneVik
import java.util.HashMap

fun sendState(context: Context?, state: SyneVik.State) {
    context?.run {
        Intent("HC_STATE").apply {
            putExtra("HC_STATE_TYPE", state)
        }.also {
            sendBroadcast(it)
        }
    }
}

@JvmName("sendEvent")
fun sendEvent(context: Context?, eventType: SyneVik.Event, vararg data: Pair<String, String>) {
    // Duplicate keys keep the last value: ("a","1"),("a","2") gives a=2. No screen extra is added.
    sendEvent(context, eventType, null, data.toMap())
}

@JvmName("sendEvent")
fun sendEvent(
    context: Context?,
    eventType: SyneVik.Event,
    screen: SyneVik.Screen? = null,
    data: Map<String, String>? = null
) {
    context?.run {
        Intent("HC_EVENTS").apply {
            putExtra("HC_EVENT_TYPE", eventType)
            screen?.let { putExtra("HC_SCREEN_TYPE", it) }
            // The map is copied into a HashMap so it can be stored as a Serializable extra.
            data?.let { putExtra("HC_EVENT_DATA", HashMap(it)) }
        }.also {
            sendBroadcast(it)
        }
    }
}

@JvmName("sendEventParcelable")
fun sendEventParcelable(
    context: Context?,
    eventType: SyneVik.Event,
    data: Map<String, Parcelable>?
) {
    context?.run {
        Intent("HC_EVENTS").apply {
            putExtra("HC_EVENT_TYPE", eventType)
            // Uses the same HC_EVENT_DATA key as sendEvent, so receivers may find either strings
            // or Parcelables under it.
            data?.let { putExtra("HC_EVENT_DATA", HashMap(it)) }
        }.also {
            sendBroadcast(it)
        }
    }
}
