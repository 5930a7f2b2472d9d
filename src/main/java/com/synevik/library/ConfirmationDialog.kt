/*
 * A dialog with an optional title, an optional message and up to two buttons, built from an
 * inflated binding; each part is hidden when its text is null. The init block sets up the window
 * and then binds the views. A button click runs the matching callback, if any, and then cancels
 * the dialog.
 */
package com.synevik.library

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window

class ConfirmationDialog(
    context: Context,
    private val title: String?,
    private val message: String?,
    private val positiveText: String? = null,
    private val negativeText: String? = null,
    private val positiveAction: (() -> Unit)? = null,
    private val negativeAction: (() -> Unit)? = null
) : Dialog(context) {
    private val binding = ConfirmationDialogBinding.inflate(layoutInflater)

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(binding.root)

        // ColorDrawable(0) is fully transparent, so only the inflated layout's own background
        // shows.
        window?.setBackgroundDrawable(ColorDrawable(0))
        setCancelable(true)
        bindViews()
    }

    private fun bindViews() = with(binding) {
        // A null title or message collapses its view with GONE, so it takes no space.
        title?.let { titleText.text = it } ?: run { titleText.visibility = View.GONE }
        message?.let { messageText.text = it } ?: run { messageText.visibility = View.GONE }
        // A button gets its listener only when it has text, so a positiveAction given without
        // positiveText can never run.
        positiveText?.let {
            positiveButton.setOnClickListener(::onPositiveClick)
            positiveButton.text = it
        } ?: run {
            positiveButton.visibility = View.GONE
        }
        negativeText?.let {
            negativeButton.setOnClickListener(::onNegativeClick)
            negativeButton.text = it
        } ?: run {
            negativeButton.visibility = View.GONE
        }
    }

    private fun onPositiveClick(view: View) {
        positiveAction?.invoke()
        // cancel rather than dismiss, so any cancel listener fires before the dialog closes.
        cancel()
    }

    private fun onNegativeClick(view: View) {
        negativeAction?.invoke()
        cancel()
    }
}
