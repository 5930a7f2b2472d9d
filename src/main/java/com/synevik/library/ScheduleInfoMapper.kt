/*
 * Copies a TechData record into a new MessageDetails. The name comes from agent, then label, then
 * agentName, and the text is empty when timeToClose is null.
 */
package com.synevik.library

import com.synevik.library.ChatMessage.MessageDetails
import java.util.concurrent.TimeUnit

class ScheduleInfoMapper {
    suspend fun buildScheduleInfo(scheduledData: TechData): MessageDetails {
        val scheduleInfo = MessageDetails()
        scheduleInfo.name = scheduledData.agent ?: scheduledData.label ?: scheduledData.agentName
        scheduleInfo.rating = scheduledData.rating
        scheduleInfo.text = scheduledData.timeToClose?.trimIndent() ?: ""
        scheduleInfo.status = scheduledData.status
        scheduleInfo.agentId = scheduledData.agentId
        scheduleInfo.departmentName = scheduledData.departmentName
        scheduleInfo.departmentId = scheduledData.departmentId
        scheduleInfo.by = scheduledData.by
        scheduleInfo.interval = scheduledData.interval
        scheduleInfo.unit = parseTimeUnit(scheduledData.unit)
        scheduleInfo.setSnoozedUntil(parseSnoozedUntil(scheduledData.snoozedUntil.value))
        // The label joins the interval with the first letter of the raw unit string, so interval 5
        // with unit minutes gives 5m; a missing unit leaves only the interval.
        scheduleInfo.label = "${scheduledData.interval}${scheduledData.unit?.firstOrNull() ?: ""}"
        return scheduleInfo
    }

    /**
     * Matching is exact and case-sensitive, so any other string, or null, gives null.
     */
    private fun parseTimeUnit(unit: String?) = when (unit) {
        "seconds" -> TimeUnit.SECONDS
        "minutes" -> TimeUnit.MINUTES
        "hours" -> TimeUnit.HOURS
        "days" -> TimeUnit.DAYS
        else -> null
    }
}
