/*
 * Declares the storage operations for notification records and their actions, influence lists
 * saved under a name, a set of unsent ids and JSON strings saved under a key. getUnsentIds may
 * return null.
 */
package com.synevik.library

import com.onesignal.influence.domain.OSInfluence

internal interface InfluenceDataSource {

    fun getNotifications(): List<NotificationRecord>

    fun getUnsentIds(): Set<String>?

    fun saveInfluences(name: String, influences: List<OSInfluence>): List<OSInfluence>

    fun addNotification(notification: NotificationRecord)

    fun addNotificationAction(actionId: String, actionType: Int, notification: NotificationRecord, responseData: ResponseData)

    fun updateNotification(notification: NotificationRecord)

    fun removeNotification(notification: NotificationRecord)

    fun saveUnsentIds(ids: Set<String>)

    fun putString(key: String, json: String)
}
