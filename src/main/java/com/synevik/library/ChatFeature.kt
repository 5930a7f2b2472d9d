package com.synevik.library

/**
 * A feature switched on for a chat, by the code the chat settings carry.
 */
class ChatFeature(val code: Int) {

    override fun equals(other: Any?) = other is ChatFeature && other.code == code

    override fun hashCode() = code

    companion object {
        fun fromCode(code: Int) = ChatFeature(code)
    }
}
