/*
 * Callbacks from child screens to a toolbar host; reporting the slide offset is optional and does
 * nothing by default.
 */
package com.synevik.library

interface ToolbarCallback {

    fun onSlideOffset(offset: Float) {}
    fun onArticleTitleChanged(title: String)
}
