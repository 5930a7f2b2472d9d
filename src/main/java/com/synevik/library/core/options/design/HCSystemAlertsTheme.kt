package com.synevik.library.core.options.design

import androidx.annotation.ColorRes
import androidx.annotation.Keep
import com.synevik.library.R

/**
 * Colors of the SDK's dialogs and toasts; every field is a color resource id.
 */
@Keep
class HCSystemAlertsTheme(
    @ColorRes val headerColor: Int = R.color.hc_color_chats_text,
    @ColorRes val backgroundColor: Int = R.color.hc_color_white,
    @ColorRes val messageTextColor: Int = R.color.hc_color_chats_text,
    @ColorRes val acceptButtonTextColor: Int = R.color.hc_main_color,
    @ColorRes val cancelButtonTextColor: Int = R.color.hc_color_chats_text_hint,
    @ColorRes val toastsBackgroundColor: Int = R.color.hc_color_chats_text,
    @ColorRes val toastsTextColor: Int? = R.color.hc_color_white
)
