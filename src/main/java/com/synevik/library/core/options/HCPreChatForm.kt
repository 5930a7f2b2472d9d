package com.synevik.library.core.options

import androidx.annotation.Keep
import com.synevik.library.FormField

/**
 * The fields asked before a chat starts; the default form asks nothing.
 */
@Keep
data class HCPreChatForm internal constructor(internal val data: List<FormField>) {

    @Keep
    class Builder {
        private val fields = ArrayList<FormField>()

        fun build(): HCPreChatForm = HCPreChatForm(fields.toList())
    }
}
