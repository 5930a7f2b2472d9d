package com.synevik.library.core.options.design

import android.content.Context
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.synevik.library.R

/**
 * How the SDK's push notifications look: channel title, small icon, accent color and the
 * avatar placeholder drawn when an agent has no photo. Instances come only from Builder.
 */
@Keep
class HCNotificationsTheme private constructor(builder: Builder) {

    @StringRes
    private val channelTitleRes: Int? = builder.channelTitleRes
    private val channelTitle: String? = builder.channelTitle
    val isMessagesCounterEnabled: Boolean = builder.isMessagesCounterEnabled

    @DrawableRes
    private val smallIconRes: Int = builder.smallIconRes

    @ColorInt
    private val color: Int? = builder.color
    val avatarTheme: HCAvatarTheme? = builder.avatarTheme

    fun getChannelTitleRes(): Int? = channelTitleRes

    fun getChannelTitle(): String? = channelTitle

    fun getSmallIcon(): Int = smallIconRes

    fun getColor(): Int? = color

    /**
     * Resolves the avatar theme's color resources; without an avatar theme the caller's color
     * stays as background and the text is white.
     */
    fun getNotificationTheme(context: Context): PlaceholderTheme {
        val textColor = avatarTheme?.avatarPlaceholderTextColor
            ?.let { ContextCompat.getColor(context, it) }
            ?: ContextCompat.getColor(context, R.color.hc_color_white)
        val backgroundColor = avatarTheme?.avatarPlaceholderBackgroundColor
            ?.let { ContextCompat.getColor(context, it) }
        return PlaceholderTheme(backgroundColor, textColor)
    }

    /**
     * Resolved avatar placeholder colors; a null background keeps the push's own color.
     */
    @Keep
    class PlaceholderTheme(
        @ColorInt val customBackgroundColor: Int?,
        @ColorInt val textColor: Int
    )

    @Keep
    class Builder {

        @StringRes
        var channelTitleRes: Int? = null
            private set

        var channelTitle: String? = null
            private set

        var isMessagesCounterEnabled = true
            private set

        @DrawableRes
        var smallIconRes: Int = R.drawable.ic_hc_message_circle
            private set

        @ColorInt
        var color: Int? = null
            private set

        var avatarTheme: HCAvatarTheme? = null
            private set

        fun build(): HCNotificationsTheme = HCNotificationsTheme(this)

        fun setChannelTitle(title: String) = apply { channelTitle = title }

        fun setMessagesCounterEnabled(enabled: Boolean) = apply { isMessagesCounterEnabled = enabled }

        fun setSmallIconRes(@DrawableRes resource: Int) = apply { smallIconRes = resource }

        fun setAvatarTheme(avatarTheme: HCAvatarTheme) = apply { this.avatarTheme = avatarTheme }

        fun setColor(@ColorInt color: Int) = apply { this.color = color }
    }
}
