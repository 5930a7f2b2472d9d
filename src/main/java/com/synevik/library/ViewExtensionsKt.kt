/*
 * Extension helpers for views: fades, tinting and color lookup, a touch listener that moves focus
 * and runs a callback, avatar setup, and RecyclerView and ViewGroup helpers. focusView is called
 * only from the tap listener.
 */
package com.synevik.library

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.Px
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.clear
import com.goodayapps.widget.AvatarDrawable
import com.goodayapps.widget.AvatarView

fun View.fadeIn(duration: Long = 100) {
    // Only a view that is not already visible is reset to alpha 0, so calling this on a shown view
    // does not restart the fade.
    if (visibility != View.VISIBLE) {
        alpha = 0f
        visibility = View.VISIBLE
        animate().setDuration(duration).alpha(1f)
    }
}

fun View.fadeOut(duration: Long = 100) {
    // GONE is set in the end action, after alpha reaches 0. An INVISIBLE view also fades and ends
    // up GONE.
    if (visibility != View.GONE) {
        animate().setDuration(duration).alpha(0f).withEndAction { visibility = View.GONE }
    }
}

private fun focusView(focusedView: View?, onTap: (() -> Unit)?, parentView: View) {
    parentView.context.hideKeyboard()

    // The view is made focusable in touch mode before requestFocus, because that call fails on a
    // view that cannot take focus.
    val viewToFocus = focusedView ?: parentView

    viewToFocus.apply {
        isFocusable = true
        isClickable = true
        isFocusableInTouchMode = true
        requestFocus()
    }

    onTap?.invoke()
}

fun ImageView.setTintColor(@ColorInt color: Int) =
    setColorFilter(color, PorterDuff.Mode.SRC_IN)

fun Drawable.setDrawableTint(context: Context, @ColorRes colorRes: Int) {
    colorFilter = PorterDuffColorFilter(context.getColorCompat(colorRes), PorterDuff.Mode.SRC_IN)
}

fun View.resolveColor(@ColorRes colorRes: Int) = context.getColorCompat(colorRes)

// A press released within 400 ms, or a drag below the view, moves focus and runs onTap.
@SuppressLint("ClickableViewAccessibility")
fun View?.setTapListener(focusedView: View? = null, onTap: (() -> Unit)? = null) {
    this?.setOnTouchListener(object : View.OnTouchListener {
        private var downTime: Long = 0

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(view: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    downTime = System.currentTimeMillis()
                }
                MotionEvent.ACTION_UP -> {
                    // Example: down at 1000 ms and up at 1350 ms counts as a tap (1400 > 1350). An
                    // up at 1400 ms or later does not.
                    if (downTime + 400 > System.currentTimeMillis()) {
                        focusView(focusedView, onTap, view)
                        performClick()
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    // This fires on each move event below the bottom edge, so one drag can call
                    // onTap many times.
                    if (event.y > this@setTapListener.height) {
                        focusView(focusedView, onTap, view)
                    }
                }
            }
            // The event is never consumed, so the view's own touch handling still runs.
            return false
        }
    })
}

fun AvatarView.setAvatar(
    avatarUrl: String?,
    userName: String?,
    @ColorInt backgroundColor: Int,
    placeholderDrawable: Drawable? = null,
    @ColorInt textColor: Int? = null
) {
    // The initials, colors and font are set before any image. Coil's clear() cancels an earlier
    // request so a stale image cannot arrive later.
    val name = userName.getInitials()
    clear()
    setTextColor(textColor ?: Color.WHITE)
    setBackgroundPlaceholderColor(backgroundColor)
    setPlaceholderText(name)
    setVolumetricType(AvatarDrawable.Volumetric.PLACEHOLDER)
    setTextTypeface(ResourcesCompat.getFont(context, R.font.open_sans_medium))

    // A non-blank URL takes priority over placeholderDrawable. With neither, the image drawable is
    // set to null.
    if (avatarUrl.isNullOrBlank().not()) {
        loadCircleCropped(avatarUrl.orEmpty())
    } else if (placeholderDrawable != null) {
        setImageDrawable(placeholderDrawable)
    } else {
        setImageDrawable(null)
        (this as ImageView).clear()
    }
}

fun RecyclerView.addDividerItemDecoration(
    orientation: Int = RecyclerView.VERTICAL,
    @Px startInset: Int = 0,
    @Px endInset: Int = 0,
    @Px dividerSize: Int = context.dpToPx(1),
    @ColorInt dividerColor: Int? = null,
    enableCustomSize: Boolean = true,
    customSizeVisibility: InsetDividerDecoration.ItemVisibility? = null
) {
    // When enableCustomSize is false, the start and end insets are swapped. The drawable falls
    // back to a fixed color, but dividerColor is passed on as given, possibly null.
    this.addItemDecoration(
        InsetDividerDecoration(
            ColorDrawable(dividerColor ?: 0x33000000),
            if (enableCustomSize) startInset else endInset,
            if (enableCustomSize) endInset else startInset,
            dividerColor, dividerSize, customSizeVisibility
        ).apply {
            setOrientation(orientation)
        }
    )
}

fun RecyclerView.isFirstItemVisible(position: Int): Boolean {
    // Returns false unless there is a LinearLayoutManager. A partly visible first row does not
    // count.
    val layoutManager = layoutManager as? LinearLayoutManager ?: return false
    return layoutManager.findFirstCompletelyVisibleItemPosition() == position
}

fun ViewGroup?.getChildAtOrNull(index: Int?): View? {
    // A null group, a null index, or an out-of-range index (e.g. 3 with three children) gives
    // null.
    return when {
        this == null -> null
        index == null -> null
        (0 until childCount).contains(index).not() -> null
        else -> getChildAt(index)
    }
}
