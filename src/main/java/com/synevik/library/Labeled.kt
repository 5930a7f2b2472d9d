/*
 * Exposes a label, and resolveLabel returns it unless an implementer overrides it.
 */
package com.synevik.library

internal interface Labeled {
    val label: String

    fun resolveLabel(): String = label
}
