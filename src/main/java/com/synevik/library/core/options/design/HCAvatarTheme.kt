/*
 * Describes avatar styling: whether the customer's avatar shows, the placeholder text and
 * background color resources, and whether default avatar colors apply. build passes the Builder to
 * a private constructor, which delegates to a second private one that assigns the four vals, so
 * instances come only from the Builder.
 */
package com.synevik.library.core.options.design

import androidx.annotation.ColorRes
import androidx.annotation.Keep
import com.synevik.library.R

@Keep
class HCAvatarTheme : HcThemeItem {

    /**
     * These are HcThemeItem members; they start as null and false, and the Builder never sets
     * them.
     */
    override var customMainColor: Int? = null
    override var usesCustomMainColor: Boolean = false

    @get:ColorRes
    val avatarPlaceholderTextColor: Int?

    @get:ColorRes
    val avatarPlaceholderBackgroundColor: Int?

    var isCustomerAvatarVisible: Boolean
    /**
     * These vals have no initializers, so the constructor below must assign each one.
     */
    val useDefaultAvatarColors: Boolean

    /*
     * builder
     */

    private constructor(builder: Builder) : this(
        isCustomerAvatarVisible = builder.isCustomerAvatarVisible,
        avatarPlaceholderTextColor = builder.avatarPlaceholderTextColor,
        avatarPlaceholderBackgroundColor = builder.avatarPlaceholderBackgroundColor,
        useDefaultAvatarColors = builder.useDefaultAvatarColors
    )

    private constructor(
        isCustomerAvatarVisible: Boolean,
        @ColorRes avatarPlaceholderTextColor: Int?,
        @ColorRes avatarPlaceholderBackgroundColor: Int?,
        useDefaultAvatarColors: Boolean
    ) {
        this.avatarPlaceholderBackgroundColor = avatarPlaceholderBackgroundColor
        this.avatarPlaceholderTextColor = avatarPlaceholderTextColor
        this.isCustomerAvatarVisible = isCustomerAvatarVisible
        this.useDefaultAvatarColors = useDefaultAvatarColors
    }

    @Keep
    class Builder {

        /**
         * No Builder method changes this, so every built theme starts with false; on the theme it
         * is a var and can be switched later.
         */
        var isCustomerAvatarVisible = false
            private set

        @ColorRes
        var avatarPlaceholderBackgroundColor: Int? = null
            private set

        @ColorRes
        var avatarPlaceholderTextColor = R.color.hc_color_group_chat_text_me_link
            private set

        var useDefaultAvatarColors = true
            private set

        fun build(): HCAvatarTheme = HCAvatarTheme(this)


        fun setPlaceholderBackgroundColor(@ColorRes avatarPlaceholderBackgroundColor: Int) =
            apply {
                this.avatarPlaceholderBackgroundColor = avatarPlaceholderBackgroundColor
            }

        fun setPlaceholderTextColor(@ColorRes avatarPlaceholderTextColor: Int) = apply {
            this.avatarPlaceholderTextColor = avatarPlaceholderTextColor
        }

        fun setUseDefaultAvatarColors(useDefaultAvatarColors: Boolean) = apply {
            this.useDefaultAvatarColors = useDefaultAvatarColors
        }
    }

    companion object
}
