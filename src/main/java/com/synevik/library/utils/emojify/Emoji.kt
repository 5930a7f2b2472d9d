package com.synevik.library.utils.emojify

/**
 * One emoji: its shortcode without colons (e.g. "smile") and the characters it stands for.
 */
data class Emoji(val code: String, val unicode: String)
