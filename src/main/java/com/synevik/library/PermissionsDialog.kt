/*
 * Shows a title-less, themed dialog with one message and OK and cancel buttons; each button runs
 * its optional callback and then dismisses. Construction does all the work: init prepares the
 * window and calls setupViews. setupViews colours the views from ThemeColors, wires the buttons,
 * shows the dialog and then applies wrap-content sizing. ThemeColors can be given as resolved
 * colour ints or built from an HCSystemAlertsTheme and a context.
 */
package com.synevik.library

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView

import com.synevik.library.core.options.design.HCSystemAlertsTheme

internal class PermissionsDialog(
    context: Context,
    private val message: String?,
    private val themeModel: ThemeColors,
    private val onOkClick: (() -> Unit)? = null,
    private val onCancelClick: (() -> Unit)? = null
) : Dialog(context) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_hc_attachment_permissions)
        // Back-press cancelling is allowed, but it calls neither callback, since only the button
        // listeners invoke them.
        setCancelable(true)
        // A transparent window background leaves only the card's own background visible.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        setupViews()
    }

    private fun setupViews() {
        // Current window attributes are copied so that only the width and height change when
        // reassigned.
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(window?.attributes)
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT

        // Each !! throws if the inflated layout lacks the expected id.
        val container: CardView = findViewById(R.id.dialog_container)!!
        container.setCardBackgroundColor(themeModel.backgroundColor)

        (findViewById<View>(R.id.dialog_header)!!).run {
            setBackgroundColor(themeModel.headerColor)
        }

        (findViewById<TextView>(R.id.content)!!).run {
            setTextColor(themeModel.messageTextColor)
            text = message
        }

        (findViewById<AppCompatButton>(R.id.btn_close)!!).run {
            setTextColor(themeModel.cancelButtonTextColor)
            setText(R.string.hc_permissions_cancel)
            setOnClickListener(::onCancelClicked)
        }

        (findViewById<AppCompatButton>(R.id.btn_ok)!!).run {
            setTextColor(themeModel.acceptButtonTextColor)
            setText(R.string.hc_permissions_ok)
            setOnClickListener(::onOkClicked)
        }

        // Creating an instance displays it at once, so callers do not call show() themselves.
        show()
        window?.attributes = layoutParams
    }

    /**
     * The callback runs first, then dismiss(); the also block runs even when no callback was
     * given.
     */
    private fun onOkClicked(v: View) = onOkClick?.invoke().also { dismiss() }
    private fun onCancelClicked(v: View) = onCancelClick?.invoke().also { dismiss() }

    internal class ThemeColors(
        @ColorInt val headerColor: Int,
        @ColorInt val backgroundColor: Int,
        @ColorInt val messageTextColor: Int,
        @ColorInt val acceptButtonTextColor: Int,
        @ColorInt val cancelButtonTextColor: Int
    ) {

        /**
         * Resolves each colour resource id from the alert theme into a colour int through the
         * context.
         */
        constructor(ctx: Context, dialogTheme: HCSystemAlertsTheme) : this(
            headerColor = ctx.getColorCompat(dialogTheme.headerColor),
            backgroundColor = ctx.getColorCompat(dialogTheme.backgroundColor),
            messageTextColor = ctx.getColorCompat(dialogTheme.messageTextColor),
            acceptButtonTextColor = ctx.getColorCompat(dialogTheme.acceptButtonTextColor),
            cancelButtonTextColor = ctx.getColorCompat(dialogTheme.cancelButtonTextColor)
        )
    }
}
