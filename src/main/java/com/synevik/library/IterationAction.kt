/*
 * Enumerates two iteration outcomes, SKIP and TERMINATE, carrying no extra data.
 */
package com.synevik.library

/** @suppress */
internal enum class IterationAction {
    SKIP,
    TERMINATE
}
