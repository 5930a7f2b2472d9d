/*
 * Holds agent, department, rating, timing and status values read from JSON through field-level
 * SerializedName keys, all nullable except snoozedUntil. equals, hashCode and toString all work
 * over the same twelve constructor values, so instances with matching values compare and hash
 * alike.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

/**
 * The key "time_to_close" is snake case, unlike the others, and fills timeToClose. snoozedUntil
 * defaults to a fresh Timestamp() rather than null, so code here treats it as non-null.
 */
class TechData(
        @field:SerializedName("agentName") val agentName: String? = null,
        @field:SerializedName("by") val by: String? = null,
        @field:SerializedName("agentId") val agentId: Int? = null,
        @field:SerializedName("departmentName") val departmentName: String? = null,
        @field:SerializedName("departmentId") val departmentId: Int? = null,
        @field:SerializedName("agent") val agent: String? = null,
        @field:SerializedName("rating") val rating: Int? = null,
        @field:SerializedName("interval") val interval: Int? = null,
        @field:SerializedName("unit") val unit: String? = null,
        @field:SerializedName("time_to_close") val timeToClose: String? = null,
        @field:SerializedName("snoozedUntil") val snoozedUntil: Timestamp = Timestamp(),
        @field:SerializedName("status") val status: Int? = null
) {
    var label: String? = null
        private set

    /**
     * Compares all twelve values in declaration order and stops at the first mismatch. Nullable
     * values match when both are null, and snoozedUntil relies on Timestamp's own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TechData) return false

        if (agentName != other.agentName) return false
        if (by != other.by) return false
        if (agentId != other.agentId) return false
        if (departmentName != other.departmentName) return false
        if (departmentId != other.departmentId) return false
        if (agent != other.agent) return false
        if (rating != other.rating) return false
        if (interval != other.interval) return false
        if (unit != other.unit) return false
        if (timeToClose != other.timeToClose) return false
        if (snoozedUntil != other.snoozedUntil) return false
        if (status != other.status) return false

        return true
    }

    /**
     * Starts from agentName's hash, or 0 when it is null, then folds each later value in as 31 *
     * result + hash. Example: a null agentName and a null by give 0, then agentId 7 gives 31 * 0 +
     * 7 = 7.
     */
    override fun hashCode(): Int {
        var result = agentName?.hashCode() ?: 0
        result = 31 * result + (by?.hashCode() ?: 0)
        result = 31 * result + (agentId?.hashCode() ?: 0)
        result = 31 * result + (departmentName?.hashCode() ?: 0)
        result = 31 * result + (departmentId?.hashCode() ?: 0)
        result = 31 * result + (agent?.hashCode() ?: 0)
        result = 31 * result + (rating?.hashCode() ?: 0)
        result = 31 * result + (interval?.hashCode() ?: 0)
        result = 31 * result + (unit?.hashCode() ?: 0)
        result = 31 * result + (timeToClose?.hashCode() ?: 0)
        result = 31 * result + snoozedUntil.hashCode()
        result = 31 * result + (status?.hashCode() ?: 0)
        return result
    }

    /**
     * Prints every value in constructor order under its property name rather than its JSON key, so
     * "timeToClose" appears instead of "time_to_close".
     */
    override fun toString(): String {
        return "NTechData(" +
                "agentName=$agentName, " +
                "by=$by, " +
                "agentId=$agentId, " +
                "departmentName=$departmentName, " +
                "departmentId=$departmentId, " +
                "agent=$agent, " +
                "rating=$rating, " +
                "interval=$interval, " +
                "unit=$unit, " +
                "timeToClose=$timeToClose, " +
                "snoozedUntil=$snoozedUntil, " +
                "status=$status" +
                ")"
    }
}
