package com.synevik.library

import android.content.Context
import androidx.lifecycle.ViewModel
import com.synevik.library.core.options.HCOptions

/**
 * The knowledge-base container's settings: the theme and whether the chat (and its branding) is on.
 */
internal class KbViewModel(
    private val context: Context,
    private val sessionManager: ChatSessionManager,
) : ViewModel() {

    val options: HCOptions
        get() = sessionManager.options

    fun isChatEnabled(): Boolean = sessionManager.isChatEnabled
}
