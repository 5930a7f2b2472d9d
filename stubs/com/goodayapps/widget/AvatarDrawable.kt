// Replacement of the goodayapps AvatarView library's AvatarDrawable (served by no registry we can use): a circle
// filled with the background colour, with the placeholder text centred on it or the given drawable clipped into it;
// only the members the chat SDK calls.
package com.goodayapps.widget

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.graphics.drawable.Drawable

class AvatarDrawable private constructor(
    private val drawable: Drawable?,
    private val size: Int,
    private val backgroundColor: Int,
    val volumetric: Volumetric,
    private val placeholder: Placeholder,
) : Drawable() {

    enum class Volumetric { NONE, PLACEHOLDER }

    class Placeholder {
        var size: Float = 0f
        var text: String = ""
        var color: Int = 0xFFFFFFFF.toInt()
        var typeface: Typeface? = null

        fun size(value: Float) = apply { size = value }
        fun text(value: String?) = apply { text = value.orEmpty() }
        fun color(value: Int) = apply { color = value }
        fun typeface(value: Typeface?) = apply { typeface = value }
    }

    class Builder {
        private var drawable: Drawable? = null
        private var size = 0
        private var backgroundColor = 0xFFCCCCCC.toInt()
        private var volumetric = Volumetric.NONE
        private val placeholder = Placeholder()

        fun drawable(value: Drawable?) = apply { drawable = value }
        fun size(value: Int) = apply { size = value }
        fun backgroundColor(value: Int) = apply { backgroundColor = value }
        fun volumetric(value: Volumetric) = apply { volumetric = value }
        fun placeholder(block: Placeholder.() -> Unit) = apply { placeholder.block() }
        fun build() = AvatarDrawable(drawable, size, backgroundColor, volumetric, placeholder)
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun getIntrinsicWidth() = if (size > 0) size else -1

    override fun getIntrinsicHeight() = if (size > 0) size else -1

    override fun draw(canvas: Canvas) {
        val bounds = if (bounds.isEmpty && size > 0) android.graphics.Rect(0, 0, size, size) else bounds
        val radius = minOf(bounds.width(), bounds.height()) / 2f
        val cx = bounds.exactCenterX()
        val cy = bounds.exactCenterY()
        paint.style = Paint.Style.FILL
        paint.color = backgroundColor
        canvas.drawCircle(cx, cy, radius, paint)
        if (drawable != null) {
            val save = canvas.save()
            canvas.clipPath(Path().apply { addCircle(cx, cy, radius, Path.Direction.CW) })
            drawable.bounds = bounds
            drawable.draw(canvas)
            canvas.restoreToCount(save)
        } else if (placeholder.text.isNotEmpty()) {
            paint.color = placeholder.color
            paint.typeface = placeholder.typeface
            paint.textAlign = Paint.Align.CENTER
            paint.textSize = if (placeholder.size > 0) placeholder.size else radius
            canvas.drawText(placeholder.text, cx, cy - (paint.descent() + paint.ascent()) / 2, paint)
        }
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
