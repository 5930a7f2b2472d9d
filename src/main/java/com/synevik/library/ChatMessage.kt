package com.synevik.library

import com.google.gson.annotations.SerializedName

open class ChatMessage(
    @SerializedName("id")
    val id: Int = 0,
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
    val isEdited: Boolean = false,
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
