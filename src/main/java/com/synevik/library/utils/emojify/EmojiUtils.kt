package com.synevik.library.utils.emojify

import android.content.Context
import java.util.regex.Pattern

/**
 * Shortcodes such as ":smile:" in chat texts and pushes, turned into the emoji they stand for.
 */
object EmojiUtils {

    private val codePattern: Pattern = Pattern.compile(":([\\w+-]+):")

    val helper = Helper()

    class Helper {
        @Volatile
        internal var emojis: Map<String, Emoji> = emptyMap()

        /**
         * Builds the shortcode table; calls before this find no codes.
         */
        fun init(context: Context) {
            emojis = CODES.entries.associate { (code, unicode) -> code to Emoji(code, unicode) }
        }
    }

    fun isEmojiCode(code: String?): Boolean = code != null && helper.emojis.containsKey(code)

    fun findByCode(code: String?): Emoji? = code?.let { helper.emojis[it] }

    /**
     * Replaces each known ":code:" with its emoji; unknown codes stay as written.
     */
    fun emojify(text: String?): String? {
        if (text.isNullOrEmpty()) return text
        val matcher = codePattern.matcher(text)
        val result = StringBuffer()
        while (matcher.find()) {
            val emoji = findByCode(matcher.group(1))
            matcher.appendReplacement(result, java.util.regex.Matcher.quoteReplacement(emoji?.unicode ?: matcher.group()))
        }
        matcher.appendTail(result)
        return result.toString()
    }

    /**
     * True when the text, once emojified, holds nothing but emoji and white space.
     */
    fun isOnlyEmojis(text: CharSequence?): Boolean {
        val value = emojify(text?.toString())?.trim()
        if (value.isNullOrEmpty()) return false
        var i = 0
        while (i < value.length) {
            val codePoint = value.codePointAt(i)
            val type = Character.getType(codePoint)
            val isEmoji = type == Character.OTHER_SYMBOL.toInt() || type == Character.SURROGATE.toInt() ||
                    codePoint == 0x200D || codePoint in 0xFE00..0xFE0F || codePoint in 0x1F3FB..0x1F3FF ||
                    Character.isWhitespace(codePoint)
            if (!isEmoji) return false
            i += Character.charCount(codePoint)
        }
        return true
    }

    private val CODES = mapOf(
        "smile" to "\uD83D\uDE04", "smiley" to "\uD83D\uDE03", "grinning" to "\uD83D\uDE00",
        "laughing" to "\uD83D\uDE06", "joy" to "\uD83D\uDE02", "wink" to "\uD83D\uDE09",
        "blush" to "\uD83D\uDE0A", "heart_eyes" to "\uD83D\uDE0D", "thinking" to "\uD83E\uDD14",
        "neutral_face" to "\uD83D\uDE10", "disappointed" to "\uD83D\uDE1E", "cry" to "\uD83D\uDE22",
        "angry" to "\uD83D\uDE20", "open_mouth" to "\uD83D\uDE2E", "sunglasses" to "\uD83D\uDE0E",
        "heart" to "\u2764\uFE0F", "thumbsup" to "\uD83D\uDC4D", "+1" to "\uD83D\uDC4D",
        "thumbs-up" to "\uD83D\uDC4D", "thumbsdown" to "\uD83D\uDC4E", "-1" to "\uD83D\uDC4E",
        "clap" to "\uD83D\uDC4F", "wave" to "\uD83D\uDC4B", "ok_hand" to "\uD83D\uDC4C",
        "pray" to "\uD83D\uDE4F", "fire" to "\uD83D\uDD25", "tada" to "\uD83C\uDF89",
        "star" to "\u2B50", "check" to "\u2714\uFE0F", "white_check_mark" to "\u2705",
        "x" to "\u274C", "warning" to "\u26A0\uFE0F", "rocket" to "\uD83D\uDE80",
    )
}
