package com.synevik.library.core.options.design

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import com.synevik.library.R

/**
 * Colors of the pre-chat form; fields are resource ids.
 */
@Keep
class HCPreChatTheme(
    @ColorRes val inputFieldTextColor: Int = R.color.hc_color_chats_text,
    @ColorRes val inputFieldTextHintColor: Int = R.color.hc_color_chats_text_hint,
    @DrawableRes val inputFieldBackgroundDrawableRes: Int = R.drawable.hc_bg_input_field,
    @ColorRes val gdprLinkTextColor: Int = R.color.hc_main_color
)
