/*
 * Maps block type strings to enum constants. Any unknown value or null falls back to TEXT.
 */
package com.synevik.library

internal enum class BlockType(val value: String) {
    TEXT("text"),
    CODE("code"),
    LINK("link");

    companion object {
        /**
         * A linear scan over the constants, so fromValue("image") or fromValue(null) both return
         * TEXT.
         */
        fun fromValue(value: String?): BlockType = BlockType.values().firstOrNull { it.value == value } ?: TEXT
    }
}
