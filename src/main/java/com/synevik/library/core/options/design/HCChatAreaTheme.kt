package com.synevik.library.core.options.design

import androidx.annotation.ColorRes
import androidx.annotation.Keep
import com.synevik.library.R

/**
 * Colors of the messages list; color fields are resource ids.
 */
@Keep
class HCChatAreaTheme(
    @ColorRes val backgroundColor: Int = R.color.hc_color_white,
    @ColorRes val progressViewsColor: Int = R.color.hc_main_color,
    @ColorRes val outcomingBubbleColor: Int = R.color.hc_main_color,
    val avatarTheme: HCAvatarTheme = HCAvatarTheme.Builder().build()
)
