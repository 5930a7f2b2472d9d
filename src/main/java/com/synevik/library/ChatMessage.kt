package com.synevik.library

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import java.util.concurrent.TimeUnit

open class ChatMessage(
    @SerializedName("id")
    var id: Int = 0,
    @SerializedName("broadcastId")
    val broadcastId: Int? = null,
    @SerializedName("cid")
    var cid: String? = null,
    @SerializedName("subject")
    val subject: String? = null,
    @SerializedName("agent")
    val agent: Int? = null,
    @SerializedName("read")
    var isRead: Boolean = false,
    @SerializedName("createdAt")
    var createdAt: Timestamp = Timestamp(),
    @SerializedName("updatedAt")
    val updatedAt: Timestamp? = null,
    @SerializedName("notifyByEmail")
    val notifyByEmail: Boolean = false,
    @SerializedName("edited")
    var isEdited: Boolean = false,
    @SerializedName("customerNotified")
    val customerNotified: Boolean = false,
    @SerializedName("isResendIfUnseenDisabled")
    val resendIfUnseenDisabled: String? = null,
    @SerializedName("chat")
    var chatId: Int = -1,
    @SerializedName("optionSelectionReply")
    var optionSelectionReply: StateData? = null,
    @SerializedName("broadcastChat")
    val broadcastChat: Int = 0,
    @SerializedName("externalId")
    val externalId: String? = null,
    @SerializedName("accessibleByCustomers")
    val isAccessibleByCustomers: Boolean = true,
    @SerializedName("type")
    var type: String? = null,
    @SerializedName("unreadMessagesCount")
    val unreadMessagesCount: Int = 0,
    @SerializedName("from")
    var from: String = "",
    @SerializedName("parameters")
    var parameters: MessageParameters? = null,

    @SerializedName("content")
    val content: List<NContentItem>? = null,
    @SerializedName("broadcast")
    var broadcast: Broadcast? = null,
) {

    // Blank strings read back as null, so callers need only a null check.
    @SerializedName("text")
    var text: String? = null
        get() = field.takeUnless { it.isNullOrBlank() }

    @SerializedName("htmlText")
    var htmlText: String? = null
        get() = field.takeUnless { it.isNullOrBlank() }

    @SerializedName("emailText")
    var emailText: String? = null
        get() = field.takeUnless { it.isNullOrBlank() }

    @SerializedName("markdownText")
    var markdownText: String? = null
        get() = field.takeUnless { it.isNullOrBlank() }

    var attachments: List<NFile>? = null
    var messageSource: TechData? = null
    var knowledgeBase: KnowledgeBaseRef? = null

    // Screen-side state, built by the mappers and parsers; never on the wire.
    @Transient
    var isSent: Boolean = false

    /** The blocks the message view shows: text, code, links, articles, files. */
    @Transient
    var files: MutableList<MessageBlock> = mutableListOf()

    val parts: List<MessageBlock>
        get() = files

    @Transient
    var fileInfos: List<FileInfo>? = null

    /** The knowledge-base article a deeplink message points at. */
    val chatDetail: Article?
        get() = knowledgeBase?.let { kb -> kb.id?.let { Article(it, kb.title, kb.url) } }

    val senderType: SenderType
        get() = if (from == "customer") SenderType.CUSTOMER else SenderType.AGENT

    /** The url of the message's first image. */
    val image: String?
        get() = fileInfos?.firstOrNull { it.type == FileInfo.Type.IMAGE }?.url

    /** The local file the customer sent with the message. */
    val attachment: FileAttachment?
        get() = fileInfos?.firstNotNullOfOrNull { it.upload }

    /** A message of files only has no text to show. */
    fun isTextHidden(): Boolean = text.isNullOrBlank()

    enum class SenderType { CUSTOMER, AGENT }

    @Transient
    var label: Label? = null

    /** The bot's input request parsed from the message parameters. */
    @Transient
    var parsedContent: Content? = null

    /** What a long press copies: the message text. */
    val copyableText: String?
        get() = text ?: markdownText

    fun applyParsedContent(parsed: Content?) {
        parsedContent = parsed
    }

    class Article(val id: Int, val title: String? = null, val url: String? = null)

    class Option(val value: String?, val text: String?)

    @Parcelize
    class FileInfo(
        val url: String?,
        val name: String?,
        val size: Long = 0,
        val type: Type = Type.FILE,
        /** The local file while it uploads; null for a file already sent. */
        val upload: FileAttachment? = null,
    ) : Parcelable {
        enum class Type { FILE, IMAGE }
    }

    class Label(val id: Int, val labelType: Type) {
        enum class Type {
            PRIVATE, PROACTIVE, TARGETED, MANUAL_CHAT, MANUAL_EMAIL, UNSEEN_RESENT, SENT_BY_EMAIL_REPLY
        }
    }

    /** What the bot asks of the customer: the input type, its options and its messages. */
    class Content(
        val options: List<Option>?,
        val unsupportedErrorMessage: String?,
        val unsupportedReRequestMessage: String?,
        val invalidMessage: String?,
        val type: Type,
        val reRequestMessage: String?,
    ) {
        enum class Type { NONE, BOOLEAN, DATE, COLLECTION, STRING, FLOAT, INT, URL, BLOCK_INPUT }

        /** The label kind an action on the content reports, as Label.Type. */
        enum class Kind { PRIVATE, PROACTIVE, TARGETED, MANUAL_CHAT, MANUAL_EMAIL, UNSEEN_RESENT, SENT_BY_EMAIL_REPLY }
    }

    /**
     * The input the bot waits for, read by the input view: the customer field it fills (key, e.g.
     * "customer.email", and its parts), the hint, the pattern a typed answer must match, and the
     * choices.
     */
    class InputParameters(
        val type: ParameterType,
        var options: List<Option>? = null,
        val key: String? = null,
        val keyParts: List<String>? = null,
        val hint: String? = null,
        val pattern: String? = null,
    ) {
        enum class ParameterType { BOOLEAN, COLLECTION, URL, INT, FLOAT, DATE, STRING, BLOCK_INPUT }
    }

    /** A tech message's details: who closed, rated or snoozed the chat. */
    class MessageDetails {
        var name: String? = null
        var rating: Int? = null
        var text: String = ""
        var status: Int? = null
        var agentId: Int? = null
        var departmentName: String? = null
        var departmentId: Int? = null
        var by: String? = null
        var interval: Int? = null
        var unit: TimeUnit? = null
        var label: String? = null
        private var snoozedTime = 0L

        val snoozedUntil: Long
            get() = snoozedTime

        fun setSnoozedUntil(time: Long) {
            snoozedTime = time
        }
    }


    // Every broadcast flag is false when broadcast is null.
    val isBroadcastSent
        get() = broadcast?.type == 2

    val isBroadcastReplied
        get() = isAgentBroadcast && broadcast?.sendingType == 2

    val isAgentBroadcast
        get() = isAgentSender && broadcast?.id != null

    val isCustomerBroadcastReply
        get() = isBroadcastReplied && isBroadcastCustomerMessage

    // Needs all four conditions: from "agent", a non-null broadcast id, sendingType 2 and type 2.
    val isBroadcastReplyByAgent
        get() = isBroadcastReplied && isBroadcastSent

    val isEmailType
        get() = type == "email"

    // Type alone is not enough; knowledgeBase must also be present.
    val isKnowledgeBaseLink
        get() = type == "knowledgeBase" && knowledgeBase != null

    // from defaults to "", so no sender flag holds unless "agent" was set.
    val isAgentSender
        get() = from == "agent"

    val isAgentMessageCustomerNotified
        get() = isAgentSender && isMessageType && customerNotified

    val isMessageType
        get() = type == "message"

    // Needs from "agent", a broadcast id, sendingType 1 and broadcast type 1 together.
    val isAgentBroadcastReply
        get() = isBroadcastAgentMessage && isBroadcastCustomerMessage

    val isTechType
        get() = type == "tech"

    val isBroadcastCompleted
        get() = broadcast?.type == 3

    val isBroadcastAgentMessage
        get() = isAgentBroadcast && broadcast?.sendingType == 1

    val isBroadcastCustomerMessage
        get() = broadcast?.type == 1
}
