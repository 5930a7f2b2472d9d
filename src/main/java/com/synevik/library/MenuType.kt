package com.synevik.library

/**
 * The kind of row a message takes in the chat list; its ordinal is the RecyclerView view type.
 */
enum class MenuType {
    NONE,
    LOADING,
    SYSTEM,
    TEXT_CUSTOMER,
    TEXT_AGENT;

    fun viewType(): Int = ordinal

    fun getViewType(): Int = ordinal

    fun isProgress() = this == LOADING

    fun isSystem() = this == SYSTEM

    fun isOutgoing() = this == TEXT_CUSTOMER

    fun isIncoming() = this == TEXT_AGENT

    fun isAgentMessage() = this == TEXT_AGENT

    fun isAgentSide() = this == TEXT_AGENT

    fun isFromAgent() = this == TEXT_AGENT

    // Files, images, videos, articles, cards and links are parts of a text row (MessageBlock),
    // not row kinds of their own.
    fun isFile() = false

    fun isImage() = false

    fun isVideo() = false

    fun isArticle() = false

    fun isCard() = false

    fun isLink() = false

    fun hasFullLayout() = false

    companion object {
        fun fromViewType(viewType: Int): MenuType = values().getOrElse(viewType) { NONE }
    }
}
