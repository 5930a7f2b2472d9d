/*
 * Null input yields an empty string; other input goes through trimIndent and ensureProtocol.
 */
package com.synevik.library

internal class UrlNormalizer : FileNameSanitizer {

    override fun sanitize(url: CharSequence?): String = url
        ?.toString()
        ?.trimIndent()
        ?.ensureProtocol("https://")
        .orEmpty()
}
