package com.synevik.library

/**
 * Where a message sits in a run of messages from the same sender on the same day.
 */
enum class GroupPosition {
    SINGLE,
    FIRST,
    MIDDLE,
    LAST,
    NONE
}
