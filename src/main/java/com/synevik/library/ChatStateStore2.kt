/*
 * Contract for chat widget state kept by index, plus options, auto-refresh, sound, mute, pause,
 * reset and loaded and open flags.
 */
package com.synevik.library

import com.synevik.library.core.options.HCOptions

internal interface ChatStateStore2 {
    fun getItemAt(index: Int): ChatWidgetState?
    fun setItemAt(index: Int, item: ChatWidgetState?)
    var options: HCOptions?
    fun setAutoRefresh(autoRefresh: Boolean)
    val isSoundEnabled: Boolean
    var isMuted: Boolean
    fun reset()
    fun setPaused(paused: Boolean)
    val isLoaded: Boolean
    val isOpen: Boolean
}
