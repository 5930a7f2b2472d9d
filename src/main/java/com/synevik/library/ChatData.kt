/*
 * Models one chat record read from JSON: each constructor property maps through
 * @field:SerializedName to a JSON key, and every parameter has a default, so a record can be built
 * from any subset of arguments. equals and hashCode work over the same twenty-two constructor
 * values, which keeps them in step for sets and map keys. toString prints those values, private
 * ones included. isBroadcastChat reads the private type string, so callers can classify a chat
 * without seeing the raw value.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

/**
 * The annotation targets the backing field because Gson reads and writes fields by reflection.
 * Several JSON keys differ from the property names: "id" fills chatId, "broadcastChat" fills
 * broadcastChatId, "agent" fills agentId and "department" fills departmentId. chatId defaults to
 * -1 and status to 0 rather than null, so both are plain Ints.
 */
internal class ChatData(
    @field:SerializedName("id") val chatId: Int = -1,
    @field:SerializedName("broadcastChat") private val broadcastChatId: Int? = null,
    @field:SerializedName("heardFrom") val heardFrom: Timestamp? = null,
    @field:SerializedName("dateToSort") val dateToSort: Timestamp? = null,
    @field:SerializedName("status") val status: Int = 0,
    @field:SerializedName("applicationId") val applicationId: Int? = null,
    @field:SerializedName("createdAt") val createdAt: Timestamp = Timestamp(),
    @field:SerializedName("lastMessageAt") val lastMessageAt: Timestamp? = null,
    @field:SerializedName("lastMessage") val lastMessage: ChatMessage? = null,
    @field:SerializedName("customer") val customer: Customer = Customer(),
    @field:SerializedName("agent") val agentId: Int? = null,
    @field:SerializedName("lastCommunicatedAgentId") private val lastCommunicatedAgentId: Int? = null,
    @field:SerializedName("communicatedAgents") val communicatedAgents: List<Int>? = null,
    @field:SerializedName("closedBy") val closedBy: String? = null,
    @field:SerializedName("lastCustomerSubject") val lastCustomerSubject: Any? = Any(),
    @field:SerializedName("notes") val notes: Any? = Any(),
    @field:SerializedName("closedAt") val closedAt: Timestamp? = null,
    @field:SerializedName("unreadMessagesCount") val unreadMessagesCount: Int? = null,
    @field:SerializedName("type") private val type: String? = null,
    @field:SerializedName("rating") val rating: Int? = null,
    @field:SerializedName("department") val departmentId: Int? = null,
    @field:SerializedName("locked") val locked: Boolean? = null,
) {
    // True only for an exact, case-sensitive match on the private type value, so a null type or
    // "BroadcastChat" gives false.
    fun isBroadcastChat(): Boolean {
        return type == "broadcastChat"
    }

    var session: NCustomerDefaultAttributes? = null
        private set

    // Checks identity first, then the type, then every constructor property in declaration order,
    // returning false at the first mismatch. Nullable values match when both are null, the list
    // compares element by element, and Timestamp, ChatMessage and Customer values use their own
    // equals.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChatData) return false

        if (chatId != other.chatId) return false
        if (broadcastChatId != other.broadcastChatId) return false
        if (heardFrom != other.heardFrom) return false
        if (dateToSort != other.dateToSort) return false
        if (status != other.status) return false
        if (applicationId != other.applicationId) return false
        if (createdAt != other.createdAt) return false
        if (lastMessageAt != other.lastMessageAt) return false
        if (lastMessage != other.lastMessage) return false
        if (customer != other.customer) return false
        if (agentId != other.agentId) return false
        if (lastCommunicatedAgentId != other.lastCommunicatedAgentId) return false
        if (communicatedAgents != other.communicatedAgents) return false
        if (closedBy != other.closedBy) return false
        if (lastCustomerSubject != other.lastCustomerSubject) return false
        if (notes != other.notes) return false
        if (closedAt != other.closedAt) return false
        if (unreadMessagesCount != other.unreadMessagesCount) return false
        if (type != other.type) return false
        if (rating != other.rating) return false
        if (departmentId != other.departmentId) return false
        if (locked != other.locked) return false

        return true
    }

    // Folds the same values as equals with the 31 multiplier and uses 0 for null, so equal objects
    // hash alike, and Int overflow simply wraps. Example: chatId 5 and a null broadcastChatId give
    // 31 * 5 + 0 = 155 before heardFrom is folded in.
    override fun hashCode(): Int {
        var result = chatId
        result = 31 * result + (broadcastChatId?.hashCode() ?: 0)
        result = 31 * result + (heardFrom?.hashCode() ?: 0)
        result = 31 * result + (dateToSort?.hashCode() ?: 0)
        // status is a non-null Int, so its own value is added directly without a hashCode call or
        // null check.
        result = 31 * result + status
        result = 31 * result + (applicationId?.hashCode() ?: 0)
        result = 31 * result + createdAt.hashCode()
        result = 31 * result + (lastMessageAt?.hashCode() ?: 0)
        result = 31 * result + (lastMessage?.hashCode() ?: 0)
        result = 31 * result + customer.hashCode()
        result = 31 * result + (agentId?.hashCode() ?: 0)
        result = 31 * result + (lastCommunicatedAgentId?.hashCode() ?: 0)
        result = 31 * result + (communicatedAgents?.hashCode() ?: 0)
        result = 31 * result + (closedBy?.hashCode() ?: 0)
        result = 31 * result + (lastCustomerSubject?.hashCode() ?: 0)
        result = 31 * result + (notes?.hashCode() ?: 0)
        result = 31 * result + (closedAt?.hashCode() ?: 0)
        result = 31 * result + (unreadMessagesCount?.hashCode() ?: 0)
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (rating?.hashCode() ?: 0)
        result = 31 * result + (departmentId?.hashCode() ?: 0)
        result = 31 * result + (locked?.hashCode() ?: 0)
        return result
    }

    // Labels chatId as "id", agentId as "agent" and departmentId as "department", matching their
    // JSON keys rather than the property names.
    override fun toString(): String {
        return "NChatData(" +
                "id=$chatId, " +
                "broadcastChatId=$broadcastChatId, " +
                "heardFrom=$heardFrom, " +
                "dateToSort=$dateToSort, " +
                "status=$status, " +
                "applicationId=$applicationId, " +
                "createdAt=$createdAt, " +
                "lastMessageAt=$lastMessageAt, " +
                "lastMessage=$lastMessage, " +
                "customer=$customer, " +
                "agent=$agentId, " +
                "lastCommunicatedAgentId=$lastCommunicatedAgentId, " +
                "communicatedAgents=$communicatedAgents, " +
                "closedBy=$closedBy, " +
                "lastCustomerSubject=$lastCustomerSubject, " +
                "notes=$notes, " +
                "closedAt=$closedAt, " +
                "unreadMessagesCount=$unreadMessagesCount, " +
                "type=$type, " +
                "rating=$rating, " +
                "department=$departmentId, " +
                "locked=$locked" +
                ")"
    }
}
