package com.synevik.library

/** Plain text input: the text without its surrounding blanks; null gives an empty string. */
internal class DefaultSanitizer : FileNameSanitizer {

    override fun sanitize(s: CharSequence?): String = s?.toString()?.trim().orEmpty()
}
