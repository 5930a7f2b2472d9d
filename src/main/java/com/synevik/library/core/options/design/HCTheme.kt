package com.synevik.library.core.options.design

import android.content.Context
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import com.synevik.library.R

/**
 * The SDK's look, area by area. mainColor is a color resource id; when the host gives one
 * (Builder(mainColor, ...)) it paints the toolbar, buttons and accents instead of each area's own
 * colors. Instances come only from Builder.
 */
@Keep
class HCTheme private constructor(builder: Builder) {

    val type: Type = builder.type

    @ColorRes
    val mainColor: Int = builder.mainColor
    private val customMainColor: Boolean = builder.customMainColor
    val shouldPaintIconsAutomatically: Boolean = builder.shouldPaintIconsAutomatically
    private val notifications: HCNotificationsTheme = builder.notificationsTheme
    val chatArea: HCChatAreaTheme = HCChatAreaTheme(progressViewsColor = mainColor, outcomingBubbleColor = mainColor)
    val toolbarArea: HCToolbarAreaTheme = HCToolbarAreaTheme.Builder()
        .apply { if (customMainColor) setBackgroundColor(mainColor) }.build()
    val messageArea: HCMessageAreaTheme = HCMessageAreaTheme.Builder().build()
    val preChatTheme: HCPreChatTheme = HCPreChatTheme(gdprLinkTextColor = mainColor)
    val systemAlerts: HCSystemAlertsTheme = HCSystemAlertsTheme(acceptButtonTextColor = mainColor)

    fun usesCustomMainColor(): Boolean = customMainColor

    fun getNotifications(): HCNotificationsTheme = notifications

    /**
     * Colors of the knowledge base cards, resolved against the context: the main color accents
     * titles when the host set one.
     */
    fun createCardTitleDescriptionTheme(context: Context): CardTitleDescriptionTheme {
        val accent = if (customMainColor) mainColor else R.color.hc_main_color
        return CardTitleDescriptionTheme(
            backgroundColor = ContextCompat.getColor(context, chatArea.backgroundColor),
            titleColor = ContextCompat.getColor(context, R.color.hc_color_chats_text),
            descriptionColor = ContextCompat.getColor(context, R.color.hc_color_chats_text_hint),
            titleAccentColor = ContextCompat.getColor(context, accent)
        )
    }

    @Keep
    class CardTitleDescriptionTheme(
        @ColorInt val backgroundColor: Int,
        @ColorInt val titleColor: Int,
        @ColorInt val descriptionColor: Int,
        @ColorInt val titleAccentColor: Int
    )

    @Keep
    enum class Type {
        DEFAULT
    }

    @Keep
    class Builder() {

        var type: Type = Type.DEFAULT
            private set

        @ColorRes
        var mainColor: Int = R.color.hc_main_color
            private set

        var customMainColor: Boolean = false
            private set

        var shouldPaintIconsAutomatically: Boolean = false
            private set

        var notificationsTheme: HCNotificationsTheme = HCNotificationsTheme.Builder().build()
            private set

        constructor(type: Type) : this() {
            this.type = type
        }

        /**
         * A custom main color; with paintIconsAutomatically the toolbar icons take a color that
         * contrasts with it.
         */
        constructor(@ColorRes mainColor: Int, paintIconsAutomatically: Boolean) : this() {
            this.mainColor = mainColor
            this.customMainColor = true
            this.shouldPaintIconsAutomatically = paintIconsAutomatically
        }

        fun setNotificationsTheme(theme: HCNotificationsTheme) = apply { notificationsTheme = theme }

        fun build(): HCTheme = HCTheme(this)
    }
}
