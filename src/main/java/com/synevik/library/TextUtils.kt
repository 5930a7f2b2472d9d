/*
 * Standalone string extensions for display text and URLs, plus a Context formatter that puts
 * styled arguments back; they share no state.
 */
package com.synevik.library

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import androidx.annotation.StringRes
import java.util.Locale

fun String?.getInitials(upper: Boolean = true): String {
    if (isNullOrBlank()) return "?"
    // The blank check above guarantees at least one part, but a leading space leaves an empty
    // first part, so " x" gives "X".
    val nameParts = this.split(" ").dropLastWhile { it.isEmpty() }.toTypedArray()
    val firstCharOfFirstPart: String = if (nameParts[0].isNotEmpty()) {
        nameParts[0].substring(0, 1)
    } else {
        ""
    }
    // With a single part, the second letter comes from that same part: "anna" gives "AN", while
    // "John Smith" gives "JS".
    val firstCharOfSecondPart = if (nameParts.size > 1) {
        if (nameParts[1].isNotEmpty()) {
            nameParts[1].substring(0, 1)
        } else {
            ""
        }
    } else {
        if (nameParts[0].length > 1) {
            nameParts[0].substring(1, 2)
        } else {
            ""
        }
    }
    val ownerName = "$firstCharOfFirstPart$firstCharOfSecondPart"
    val resultName = ownerName.ifEmpty { "?" }
    return if (upper) resultName.uppercase(Locale.getDefault()) else resultName
}

fun String?.ensureProtocol(protocol: String = "http://"): String? {
    var result = this

    result?.let {
        val isHttps = "^(http[s]?://).+".toRegex().matches(it)

        if (!isHttps) {
            val mayBeSchemeWithSlashes = "(/*).*".toRegex().matches(it)

            result = if (mayBeSchemeWithSlashes) {
                val matcher = "(/*).*".toRegex().find(it, 0)
                val schemeWithSlashes = matcher?.groups?.get(1)

                if (schemeWithSlashes != null) {
                    result!!.replaceRange(startIndex = 0, endIndex = schemeWithSlashes.range.last + 1, replacement = protocol)
                } else {
                    protocol + result
                }
            } else {
                protocol + result
            }
        }
    }

    return result
}

/**
 * Uppercases only the first character and leaves the rest as they are; blank strings come back
 * unchanged.
 */
fun String.capitalize(): String {
    return when {
        isBlank() -> this
        length == 1 -> first().uppercaseChar().toString()
        else -> "${first().uppercaseChar()}${substring(1)}"
    }
}

fun Context.formatWithSpans(@StringRes resId: Int, vararg formatArgs: Any): Spanned {
   val spannable = SpannableStringBuilder(getString(resId, *formatArgs))
    var startIndex = 0
    // Each argument is searched for after the previous match, so repeated values are matched in
    // order; a CharSequence argument replaces its flattened copy, which restores its spans.
    formatArgs.forEach { formatArg ->
        val formatArgString = formatArg.toString()
        startIndex = spannable.indexOf(formatArgString, startIndex = startIndex)

        // When an argument is not found, startIndex stays -1 and the next search restarts at the
        // beginning.
        if (startIndex != -1) {
            (formatArg as? CharSequence)?.let {
                spannable.replace(startIndex, formatArgString.length + startIndex, it)
            }

            startIndex += formatArgString.length
        }
    }

    return spannable
}

/**
 * Gives null for null, empty or whitespace-only strings, and the string itself otherwise.
 */
fun String?.nullIfBlank(): String? = this?.takeIf { it.isNotBlank() }
