/*
 * Maps string labels to block kinds; fromLabel returns the first entry whose label equals the
 * input, or NONE when none match, null included.
 */
package com.synevik.library

enum class BlockType2(val label: String) {
        NONE(""),
        BLOCK("block"),
        TEXT("text"),
        CODE("code"),
        IMAGE("image"),
        BLOCKQUOTE("blockquote"),
        KNOWLEDGE_BASE("knowledgeBase");

        companion object {

                fun fromLabel(label: String?) = values().firstOrNull { label == it.label } ?: NONE

        }

}
