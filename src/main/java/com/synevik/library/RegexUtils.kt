/*
 * Returns one group's text from the receiver pattern's first match in input, or null.
 */
package com.synevik.library

fun String.getGroupValue(input: CharSequence?, groupIndex: Int): String? {
    return input?.let {
        Regex(this)
            .find(it)
            ?.groups
            ?.get(groupIndex)
            ?.value
    }
}
