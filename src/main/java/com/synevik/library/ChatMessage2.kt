package com.synevik.library

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A message as the chat screen lists it: the server's message plus its row kind, its place in a
 * group of messages, the date flag and the time it sorts by.
 */
class ChatMessage2() : ChatMessage() {

    var timestamp: Long = createdAt.time
    var menuType: MenuType = MenuType.NONE
    var groupPosition: GroupPosition = GroupPosition.NONE
    var showDate: Boolean = false
    var isDeleted: Boolean = false

    /** Which side wrote it ("agent" or "customer"); messages of one side group together. */
    val role: String
        get() = from

    /** The agent who wrote it; null for the customer's messages. */
    val sender: Int?
        get() = agent ?: agentId

    val authorType: String?
        get() = type

    /** The client id the customer's message was sent under; it matches the server's echo. */
    val groupKey: String
        get() = cid.orEmpty()

    constructor(other: ChatMessage2) : this() {
        copyFrom(other)
    }

    private fun copyFrom(other: ChatMessage2) {
        id = other.id
        cid = other.cid
        isRead = other.isRead
        createdAt = other.createdAt
        isEdited = other.isEdited
        chatId = other.chatId
        optionSelectionReply = other.optionSelectionReply
        type = other.type
        from = other.from
        parameters = other.parameters
        broadcast = other.broadcast
        text = other.text
        htmlText = other.htmlText
        emailText = other.emailText
        markdownText = other.markdownText
        attachments = other.attachments
        messageSource = other.messageSource
        knowledgeBase = other.knowledgeBase
        isSent = other.isSent
        files = other.files.toMutableList()
        fileInfos = other.fileInfos
        label = other.label
        parsedContent = other.parsedContent
        agentId = other.agentId
        timestamp = other.timestamp
        menuType = other.menuType
        groupPosition = other.groupPosition
        showDate = other.showDate
        isDeleted = other.isDeleted
    }

    /** The agent the message comes from, for messages the server gives no agent field. */
    var agentId: Int? = null

    fun copy(groupPosition: GroupPosition = this.groupPosition) =
        ChatMessage2(this).also { it.groupPosition = groupPosition }

    /** The newer copy of the same message wins; the list keeps its own grouping and date flag. */
    fun merge(newer: ChatMessage2): ChatMessage2 =
        ChatMessage2(newer).also {
            if (newer.timestamp == 0L) it.timestamp = timestamp
            it.groupPosition = groupPosition
            it.showDate = showDate
        }

    fun isSameItem(other: ChatMessage2): Boolean =
        (id != 0 && id == other.id) || (groupKey.isNotBlank() && groupKey == other.groupKey)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChatMessage2) return false
        return id == other.id && cid == other.cid && isRead == other.isRead &&
            isEdited == other.isEdited && isSent == other.isSent && text == other.text &&
            markdownText == other.markdownText && timestamp == other.timestamp &&
            menuType == other.menuType && groupPosition == other.groupPosition &&
            showDate == other.showDate && files == other.files
    }

    override fun hashCode(): Int = 31 * id + (cid?.hashCode() ?: 0)

    /** How a bot variable is typed; it picks the text formatter. */
    class VariableConfig(val type: ValueType) {
        enum class ValueType { BOOLEAN, DATE, STRING, NUMBER }
    }

    /** A knowledge-base article a message points to. */
    abstract class ArticleInfo : Parcelable {
        abstract val id: Int
    }

    @Parcelize
    class ArticleRef(override val id: Int) : ArticleInfo()

    @Parcelize
    class LocationInfo(val latitude: Double, val longitude: Double, val title: String? = null) : Parcelable

    /** An article part: its title (text) stays null until loaded. */
    class Article(val id: Int, val text: String?)

    class ArticlePreview(val id: Int, val title: String?, val preview: String?)

    /** The bot workflow step a reply answers. */
    class Workflow(val workflowId: String?, val stepId: String?)

    /** A value the customer gave to a bot's data-collection step. */
    class DataCollection(val text: String?, val value: String?)

    class Details

    class ChatMessageValue {
        enum class Kind {
            BOOLEAN, COLLECTION;

            companion object {
                fun from(name: String?): Kind? = values().firstOrNull { it.name.equals(name, true) }
            }
        }
    }
}
