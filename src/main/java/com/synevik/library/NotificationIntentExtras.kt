/*
 * Pairs the JSON array and object taken from a notification intent, either of which may be null.
 */
package com.synevik.library

import org.json.JSONArray
import org.json.JSONObject

data class NotificationIntentExtras(val dataArray: JSONArray?, val jsonData: JSONObject?) {
    override fun toString() = "OSNotificationIntentExtras(dataArray=$dataArray, jsonData=$jsonData)"
}
