package com.synevik.library

import android.content.Context
import com.synevik.library.core.options.design.HCTheme

/**
 * Shows a menu as a bottom sheet over the message area's background.
 */
object BottomMenuDialog {

    fun show(context: Context?, menu: BottomMenu.MenuData, theme: HCTheme, listener: BottomMenu.ItemListener) {
        BottomMenu.Builder(context)
            .setBackgroundColor(theme.messageArea.backgroundColor)
            .setMenu(menu)
            .setListener(listener)
            .build()
            .show()
    }
}
