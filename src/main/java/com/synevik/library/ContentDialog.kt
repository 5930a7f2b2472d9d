package com.synevik.library

import android.content.Context
import androidx.annotation.StyleRes
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * The bottom sheet the SDK's menus open in.
 */
internal class ContentDialog(context: Context, @StyleRes theme: Int) : BottomSheetDialog(context, theme) {

    fun display() = show()
}
