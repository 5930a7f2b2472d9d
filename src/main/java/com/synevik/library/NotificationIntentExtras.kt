package com.synevik.library

data class NotificationIntentExtras(val dataArray: NotificationDataArray?, val jsonData: JsonBody?) {
    /**
     * The label says OSNotificationIntentExtras, not the class name; search logs for that.
     */
    override fun toString() = "OSNotificationIntentExtras(dataArray=$dataArray, jsonData=$jsonData)"
}
