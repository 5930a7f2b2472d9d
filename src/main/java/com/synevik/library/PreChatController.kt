/*
 * A view model for the pre-chat step that passes its context and repository to BaseChatViewModel.
 */
package com.synevik.library

import android.content.Context

internal class PreChatController(
    context: Context,
    repository: ChatSessionManager
) : BaseChatViewModel(context, repository) {
    init {
        repository.options.preChatData
    }
}
