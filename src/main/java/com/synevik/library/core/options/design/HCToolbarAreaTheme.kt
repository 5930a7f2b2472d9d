/*
 * Holds the look of the toolbar area as a fixed set of resource ids and flags, and only Builder
 * can create an instance. Builder starts from library defaults, and each setter overwrites one
 * value and returns the same Builder. build() then copies the current values into a new instance
 * through the private builder constructor. Builder stores its colour ids as non-null values, so an
 * instance made by build() always has non-null backgroundColor, statusBarColor and outlineColor.
 */
package com.synevik.library.core.options.design

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import com.synevik.library.R

@Keep
class HCToolbarAreaTheme private constructor(
    val agentsTextColor: Int,
    val isVisible: Boolean,
    @ColorRes val backgroundColor: Int?,
    @DrawableRes val backButtonDrawableRes: Int,
    @DrawableRes val closeButtonDrawableRes: Int,
    @DrawableRes val statusBarColor: Int?,
    @DrawableRes val outlineColor: Int?,
    val isStatusBarLight: Boolean,
    val avatarTheme: HCAvatarTheme?
) : HcThemeItem {

    /**
     * usesCustomMainColor and customMainColor come from HcThemeItem and start as false and null.
     * They are the only values that can still change after build().
     */
    override var usesCustomMainColor: Boolean = false
    override var customMainColor: Int? = null

    companion object {}

    /**
     * Reads every value from the builder when build() runs, so setters called later on the same
     * Builder affect only instances built after that.
     */
    private constructor(builder: Builder) : this(
        builder.agentsTextColor,
        builder.isVisible,
        builder.backgroundColor,
        builder.backButtonDrawableRes,
        builder.closeButtonDrawableRes,
        builder.statusBarColor,
        builder.outlineColor,
        builder.isStatusBarLight,
        builder.avatarTheme
    )

    @Keep
    class Builder {

        @ColorRes
        var agentsTextColor: Int = R.color.hc_color_chats_text
            private set

        var isVisible = true
            private set

        @ColorRes
        var backgroundColor: Int = R.color.hc_color_white
            private set

        @ColorRes
        var statusBarColor: Int = R.color.hc_color_white
            private set

        @ColorRes
        var outlineColor: Int = R.color.hc_color_white
            private set

        @DrawableRes
        var backButtonDrawableRes: Int = R.drawable.ic_hc_arrow_back
            private set

        @DrawableRes
        var closeButtonDrawableRes: Int = R.drawable.ic_hc_close
            private set

        var isStatusBarLight: Boolean = true
            private set

        // Defaults to an avatar theme built from HCAvatarTheme's own defaults; calling
        // setAvatarTheme(null) is the way to get a toolbar theme with no avatar theme.
        var avatarTheme: HCAvatarTheme? = HCAvatarTheme.Builder().build()
            private set

        fun setAgentsTextColor(@ColorRes agentsTextColor: Int): Builder {
            this.agentsTextColor = agentsTextColor
            return this
        }

        fun setVisible(visible: Boolean): Builder {
            this.isVisible = visible
            return this
        }

        fun setOutlineColor(@ColorRes outlineColor: Int): Builder {
            this.outlineColor = outlineColor
            return this
        }

        fun setBackgroundColor(@ColorRes backgroundColor: Int): Builder {
            this.backgroundColor = backgroundColor
            return this
        }

        fun setStatusBarColor(@ColorRes statusBarColor: Int): Builder {
            this.statusBarColor = statusBarColor
            return this
        }

        fun setBackButtonDrawableRes(resource: Int): Builder {
            this.backButtonDrawableRes = resource
            return this
        }

        fun setCloseButtonDrawableRes(resource: Int): Builder {
            this.closeButtonDrawableRes = resource
            return this
        }

        fun setStatusBarLight(value: Boolean): Builder {
            this.isStatusBarLight = value
            return this
        }

        fun setAvatarTheme(avatarTheme: HCAvatarTheme?): Builder {
            this.avatarTheme = avatarTheme
            return this
        }

        // A Builder can be reused: two build() calls with no setter between them give two separate
        // instances with equal values.
        fun build(): HCToolbarAreaTheme {
            return HCToolbarAreaTheme(this)
        }
    }
}
