package com.synevik.library

/**
 * The state of a load the screens observe: under way, done with its data, or failed with a
 * message. The tag names what was loaded (e.g. "chats").
 */
sealed class Resource<out T>(val tag: String?) {

    class Loading(tag: String? = null) : Resource<Nothing>(tag)

    class Success<out T>(val data: T, tag: String? = null) : Resource<T>(tag)

    class Error(tag: String? = null, val message: String? = null) : Resource<Nothing>(tag)
}
