/*
 * Describes the styling of the message input area: send button type, icon and background selector,
 * attachment icon, input text, hint and outline colors, area background, and message menu colors.
 * The Builder holds a default resource for every field except the background drawable. Each setter
 * replaces one field and returns the Builder, and build passes the Builder to a private
 * constructor that copies every field into the primary constructor. Two Builder fields reach the
 * theme under other names.
 */
package com.synevik.library.core.options.design

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import com.synevik.library.R
import kotlin.ReplaceWith

/**
 * The primary constructor is private, so instances come only through Builder.build, which fills
 * every property.
 */
@Keep
class HCMessageAreaTheme private constructor(
    val buttonType: ButtonType,
    @param:ColorRes @get:ColorRes val buttonTextColor: Int,
    @param:DrawableRes @get:DrawableRes val backgroundDrawableRes: Int?,
    @param:ColorRes @get:ColorRes val backgroundColor: Int,
    @param:DrawableRes @get:DrawableRes val buttonSendBackgroundSelector: Int,
    @param:DrawableRes @get:DrawableRes val buttonIcon: Int?,
    @param:DrawableRes @get:DrawableRes val attachmentsIcon: Int,
    @param:ColorRes @get:ColorRes val inputFieldTextColor: Int,
    @param:ColorRes @get:ColorRes val inputFieldTextHintColor: Int,
    @param:ColorRes @get:ColorRes val messageMenuBackgroundColor: Int,
    @param:ColorRes @get:ColorRes val messageMenuTextColor: Int,
    @param:ColorRes @get:ColorRes val messageMenuIconColor: Int,
    @param:ColorRes @get:ColorRes val messageMenuSummaryTextColor: Int,
    @param:ColorRes @get:ColorRes val outlineColor: Int,
) : HcThemeItem {

    /**
     * These are HcThemeItem members; they start as null and false, and no Builder setter touches
     * them.
     */
    override var customMainColor: Int? = null
    override var usesCustomMainColor: Boolean = false

    /*
     * builder
     */
    private constructor(builder: Builder) : this(
        buttonType = builder.buttonType,
        buttonTextColor = builder.buttonTextColor,
        backgroundDrawableRes = builder.backgroundDrawableRes,
        backgroundColor = builder.backgroundColor,
        buttonSendBackgroundSelector = builder.buttonBackgroundSelector,
        buttonIcon = builder.buttonIcon,
        attachmentsIcon = builder.attachmentsIcon,
        inputFieldTextColor = builder.inputFieldTextColor,
        inputFieldTextHintColor = builder.inputFieldTextHintColor,
        messageMenuBackgroundColor = builder.messageMenuBackgroundColor,
        messageMenuTextColor = builder.messageMenuTextColor,
        messageMenuIconColor = builder.messageMenuIconColor,
        messageMenuSummaryTextColor = builder.messageMenuSummaryTextColor,
        outlineColor = builder.inputOutlineColor
    )

    companion object

    @Keep
    class Builder {

        /**
         * ICON unless setButtonType picks TEXT; buttonTextColor and buttonIcon are both carried
         * whichever type is chosen.
         */
        var buttonType = ButtonType.ICON
            private set

        /**
         * Set by setButtonTextColorList only; the deprecated setButtonTextColorStateList leaves it
         * alone.
         */
        @ColorRes
        var buttonTextColor = R.color.hc_color_chats_text
            private set

        /**
         * The only field without a default resource; it stays null unless setBackgroundDrawableRes
         * runs, while backgroundColor always starts as white.
         */
        @DrawableRes
        var backgroundDrawableRes: Int? = null
            private set

        @ColorRes
        var backgroundColor = R.color.hc_color_white
            private set

        /**
         * Passed to the theme as buttonSendBackgroundSelector and set by
         * setButtonSendBackgroundSelector.
         */
        @DrawableRes
        var buttonBackgroundSelector = R.drawable.bg_hc_selector_btn_send
            private set

        /**
         * Non-null here even though the theme's buttonIcon is nullable, so themes from build
         * always carry an icon resource.
         */
        @DrawableRes
        var buttonIcon = R.drawable.ic_hc_send
            private set

        @DrawableRes
        var attachmentsIcon = R.drawable.ic_hc_attach_file
            private set

        @ColorRes
        var inputFieldTextColor = R.color.hc_color_chats_text
            private set

        @ColorRes
        var inputFieldTextHintColor = R.color.hc_color_chats_text_hint
            private set

        @ColorRes
        var messageMenuBackgroundColor = R.color.hc_color_white
            private set

        /**
         * Starts with the library main color, while the menu text and summary colors start with
         * the chat text color.
         */
        @ColorRes
        var messageMenuIconColor = R.color.hc_main_color
            private set

        @ColorRes
        var messageMenuTextColor = R.color.hc_color_chats_text
            private set

        @ColorRes
        var messageMenuSummaryTextColor = R.color.hc_color_chats_text
            private set

        /**
         * Passed to the theme as outlineColor; it starts as the dialog divider color.
         */
        @ColorRes
        var inputOutlineColor = R.color.hc_dialog_divider
            private set


        /**
         * Copies each field's current value, so setters called after build leave earlier themes as
         * they are.
         */
        fun build(): HCMessageAreaTheme = HCMessageAreaTheme(this)

        fun setAttachmentsIcon(@DrawableRes resource: Int) = apply { attachmentsIcon = resource }

        fun setBackgroundColor(@ColorRes backgroundColor: Int) =
            apply { this.backgroundColor = backgroundColor }

        fun setBackgroundDrawableRes(@DrawableRes resource: Int) =
            apply { backgroundDrawableRes = resource }

        fun setButtonIcon(@DrawableRes resource: Int) = apply { buttonIcon = resource }

        fun setButtonSendBackgroundSelector(@DrawableRes resource: Int) =
            apply { buttonBackgroundSelector = resource }

        fun setButtonTextColorList(@ColorRes resource: Int) = apply { buttonTextColor = resource }

        @Deprecated(
            level = DeprecationLevel.WARNING,
            message = "Not used anymore",
            replaceWith = ReplaceWith("setButtonTextColorList")
        )
        fun setButtonTextColorStateList(@DrawableRes resource: Int) = this

        fun setButtonType(type: ButtonType) = apply { buttonType = type }

        fun setInputFieldTextColor(@ColorRes inputFieldTextColor: Int) = apply {
            this.inputFieldTextColor = inputFieldTextColor
        }

        fun setInputFieldTextHintColor(@ColorRes inputFieldTextHintColor: Int) = apply {
            this.inputFieldTextHintColor = inputFieldTextHintColor
        }

        fun setInputOutlineColor(@ColorRes inputOutlineColor: Int) = apply {
            this.inputOutlineColor = inputOutlineColor
        }

        fun setMessageMenuBackgroundColor(@ColorRes messageMenuBackgroundColor: Int) = apply {
            this.messageMenuBackgroundColor = messageMenuBackgroundColor
        }

        fun setMessageMenuIconColor(@ColorRes messageMenuIconColor: Int) = apply {
            this.messageMenuIconColor = messageMenuIconColor
        }

        fun setMessageMenuSummaryTextColor(@ColorRes messageMenuSummaryTextColor: Int) = apply {
            this.messageMenuSummaryTextColor = messageMenuSummaryTextColor
        }

        fun setMessageMenuTextColor(@ColorRes messageMenuTextColor: Int) = apply {
            this.messageMenuTextColor = messageMenuTextColor
        }
    }

    @Keep
    enum class ButtonType {
        TEXT, ICON
    }
}
