/*
 * Declares four constants: REPLACE, KEEP, APPEND and APPEND_OR_REPLACE.
 */
package com.synevik.library

enum class wc0 {
    REPLACE,

    KEEP,

    APPEND,

    APPEND_OR_REPLACE
}
