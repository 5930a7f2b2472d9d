/*
 * Bundles chat options: file extension and MIME type filters, pre-chat form settings, an emoji
 * compatibility flag and a theme. A nested Builder starts with a default for each field. Its
 * setters each replace one field and return the Builder for chaining, and build copies all five
 * fields through a private constructor.
 */
package com.synevik.library.core.options

import androidx.annotation.Keep
import com.synevik.library.DefaultMimeTypes
import com.synevik.library.FormField
import com.synevik.library.core.options.design.HCTheme
import com.synevik.library.core.options.files.FileExtension
import kotlin.ReplaceWith

@Keep
data class HCOptions(
    val fileExtensions: Array<FileExtension>?,
    val fileMimeTypes: Array<String>?,
    val preChatFormSettings: HCPreChatForm?,
    val emojiCompatibilityEnabled: Boolean,
    var theme: HCTheme
) {

    /**
     * With no form settings this yields an empty list rather than null, so callers can iterate
     * without a null check.
     */
    internal val preChatData: List<FormField>
        get() = preChatFormSettings?.data ?: emptyList()

    /*
     * builder
     */

    private constructor(builder: Builder) : this(
        fileExtensions = builder.fileExtensions,
        fileMimeTypes = builder.fileMimeTypes,
        preChatFormSettings = builder.preChatFormSettings,
        emojiCompatibilityEnabled = builder.emojiCompatibility,
        theme = builder.theme
    )

    // Mime types and the emoji flag are not part of equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (HCOptions::class.java != other?.javaClass) return false

        other as HCOptions

        // Arrays are compared by content: two nulls match, null against non-null does not, and
        // distinct arrays holding equal extensions in the same order match.
        if (fileExtensions != null) {
            if (other.fileExtensions == null) return false
            if (!fileExtensions.contentEquals(other.fileExtensions)) return false
        } else if (other.fileExtensions != null) return false
        if (preChatFormSettings != other.preChatFormSettings) return false
        if (theme != other.theme) return false

        return true
    }

    /**
     * Hashes the same three fields as equals. Nulls count as 0, so with no extensions and no form
     * the result is just theme.hashCode().
     */
    override fun hashCode(): Int {
        var result = fileExtensions?.contentHashCode() ?: 0
        result = 31 * result + (preChatFormSettings?.hashCode() ?: 0)
        result = 31 * result + theme.hashCode()
        return result
    }

    companion object {

        @JvmStatic
        fun createDefault(): HCOptions = Builder()
            .apply { setTheme(HCTheme.Builder(HCTheme.Type.DEFAULT).build()) }
            .build()
    }

    @Keep
    class Builder {

        var emojiCompatibility = true
            private set

        var fileExtensions: Array<FileExtension>? = null
            private set

        /**
         * Never null here, unlike the class property: it starts from DefaultMimeTypes, and
         * setMimeTypes replaces the whole array.
         */
        var fileMimeTypes: Array<String> = DefaultMimeTypes.asArray()
            private set

        var theme = HCTheme.Builder(HCTheme.Type.DEFAULT).build()
            private set

        var preChatFormSettings = HCPreChatForm.Builder().build()
            private set

        fun build(): HCOptions = HCOptions(this)

        @Deprecated(
            message = "",
            replaceWith = ReplaceWith("")
        )
        fun enableEmojiCompatibility(enabled: Boolean) = apply { emojiCompatibility = enabled }

        @Deprecated(
            level = DeprecationLevel.ERROR,
            message = "Not used. Will be removed soon",
            replaceWith = ReplaceWith("setMimeTypes")
        )
        /**
         * At ERROR level Kotlin calls do not compile, so from Kotlin fileExtensions stays at its
         * null default.
         */
        fun setFileExtensions(fileExtensions: Array<FileExtension>) =
            apply { this.fileExtensions = fileExtensions }

        fun setMimeTypes(mimeTypes: Array<String>) = apply { this.fileMimeTypes = mimeTypes }

        fun setPreChatForm(formSettings: HCPreChatForm) =
            apply { this.preChatFormSettings = formSettings }

        fun setTheme(theme: HCTheme) = apply { this.theme = theme }
    }
}
