/*
 * Carries the data of one chat push notification. It can be filled by Gson from the JSON keys
 * named in @SerializedName, built from a Firebase RemoteMessage's data map, or passed between
 * Android components as a Parcelable. The RemoteMessage constructor reads each key as a string and
 * falls back to the companion defaults when a key is absent or cannot be parsed. Getters expose
 * only some fields, and getDeeplink works with the top-level isDeeplinkType extension to release
 * the deeplink only for deeplink pushes.
 */
package com.synevik.library

import android.os.Parcelable
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.annotations.SerializedName
import com.synevik.library.utils.emojify.EmojiUtils
import kotlinx.parcelize.Parcelize

@Parcelize
data class PushDataModel(
    @SerializedName("app")
    private val app: String = "",

    @SerializedName("type")
    private val type: String = "",

    @SerializedName("color")
    private val color: String = "#ffea6069",

    @SerializedName("authorName")
    private val authorName: String = "",

    @SerializedName("avatar")
    private val avatar: String? = null,

    @SerializedName("text")
    private val text: String? = null,

    @SerializedName("chatId")
    private val chatId: Int = 0,

    @SerializedName("isNewChat")
    private val isNewChat: Boolean = false,

    @SerializedName("isBroadcast")
    private val isBroadcast: Boolean = false,

    @SerializedName("sender")
    private val from: String = "",

    @SerializedName("fileType")
    private val fileType: String? = null,

    @SerializedName("organization")
    private val organization: String? = null,

    @SerializedName("badge")
    private val badge: Int = 0,

    @SerializedName("deeplink")
    private val deeplink: String? = null
) : Parcelable {
    /**
     * Missing keys take the companion defaults, which differ from the primary constructor's: app
     * becomes "agent" rather than "", chatId becomes -1 rather than 0, and badge becomes 1 rather
     * than 0. Numbers go through toIntOrNull, so a chatId of "12a" gives -1; booleans use
     * toBoolean, so only a case-insensitive "true" gives true.
     */
    constructor(message: RemoteMessage) : this(
        app = message.data["app"] ?: KO_APP,
        type = message.data["type"] ?: KO_TYPE_MESSAGE,
        color = message.data["color"] ?: KO_COLOR,
        authorName = message.data["authorName"] ?: KO_AUTHOR_NAME,
        avatar = message.data["avatar"]
            ?.let { truncate(0, it) },
        text = EmojiUtils.emojify(message.data["text"]),
        chatId = message.data["chatId"]?.toIntOrNull() ?: KO_CHAT_ID,
        isNewChat = message.data["isNewChat"]?.toBoolean() ?: false,
        isBroadcast = message.data["isBroadcast"]?.toBoolean() ?: false,
        from = message.data["sender"] ?: KO_SENDER,
        fileType = message.data["fileType"],
        organization = message.data["organization"],
        badge = message.data["badge"]?.toIntOrNull() ?: 1,
        deeplink = message.data["deeplink"]
    )

    /**
     * This is an exact, case-sensitive match, so "Message" is not a message type.
     */
    fun isMessageType(): Boolean = type == KO_TYPE_MESSAGE

    fun isDeeplinkType(): Boolean = type.isDeeplinkType()

    fun getAuthorName(): String = authorName

    fun getAvatar(): String? = avatar

    fun getText(): String? = text

    fun getChatId(): Int = chatId

    fun isBroadcast(): Boolean = isBroadcast

    fun getSender(): String = from

    fun getColor(): String = color

    fun getBadge(): Int = badge

    /**
     * A deeplink is returned only for deeplink pushes; for example, type "message" with a deeplink
     * set returns null.
     */
    fun getDeeplink(): String? = if (isDeeplinkType()) {
        deeplink
    } else {
        null
    }

    /**
     * Lists every constructor property, including those that have no getter.
     */
    override fun toString(): String =
        "HCPushDataModel(" +
        "app=$app, " +
        "type=$type, " +
        "color=$color, " +
        "authorName=$authorName, " +
        "avatar=$avatar, " +
        "text=$text, " +
        "chatId=$chatId, " +
        "isNewChat=$isNewChat, " +
        "isBroadcast=$isBroadcast, " +
        "from=$from, " +
        "fileType=$fileType, " +
        "organization=$organization, " +
        "badge=$badge, " +
        "deeplink=$deeplink" +
        ")"

    companion object {
        private const val KO_APP = "agent"
        private const val KO_TYPE_MESSAGE = "message"
        /**
         * This is internal rather than private so that the top-level isDeeplinkType extension can
         * compare against it.
         */
        internal const val KO_TYPE_DEEPLINK = "deeplink"
        private const val KO_CHAT_ID = -1
        private const val KO_COLOR = "#ffea6069"
        private const val KO_AUTHOR_NAME = "Agent"
        private const val KO_SENDER = "agent"
    }
}

/** A push's or a message's type that opens a deeplink (a knowledge-base article or a url). */
internal fun String?.isDeeplinkType(): Boolean = this == PushDataModel.KO_TYPE_DEEPLINK
