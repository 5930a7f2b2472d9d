package com.synevik.library

/**
 * Told by DocumentAdapter after each tap on a document, whether or not the selection changed.
 */
interface DocumentActionListener {
    fun onSelectionChanged()
}
