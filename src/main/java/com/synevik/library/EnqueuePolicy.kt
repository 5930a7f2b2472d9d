/*
 * Enum of four enqueue policies; the shown code attaches no behaviour to them.
 */
package com.synevik.library

enum class EnqueuePolicy {
    REPLACE,
    KEEP,
    UPDATE,
    CANCEL_AND_REENQUEUE
}
