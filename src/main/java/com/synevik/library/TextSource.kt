/*
 * Declares a suspending lookup that returns the text for a numeric id, or null.
 */
package com.synevik.library

interface TextSource {
    suspend fun fetchText(id: Int): String?
}
