/*
 * Shows the bottom popup as an error: the icon and text take the error colour, and a warning icon
 * appears beside the message.
 */
package com.synevik.library

import com.synevik.library.utils.cancel_popup.HcBottomPopupView

internal fun HcBottomPopupView.showErrorPopup(message: CharSequence?) {
    setIconColorRes(R.color.hc_popup_error_color)
    setTextColorRes(R.color.hc_popup_error_color)
    show(R.drawable.ic_hc_warning, message)
}
