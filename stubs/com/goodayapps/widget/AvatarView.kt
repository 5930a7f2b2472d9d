// Replacement of the goodayapps AvatarView library's AvatarView (served by no registry we can use): a round image
// view that shows its image clipped to a circle, or, without one, the placeholder text on the placeholder colour,
// with an optional border; only the members the chat SDK calls.
package com.goodayapps.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

open class AvatarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var textColor = 0xFFFFFFFF.toInt()
    private var placeholderColor = 0xFFCCCCCC.toInt()
    private var placeholderText = ""
    private var volumetric = AvatarDrawable.Volumetric.NONE
    private var typeface: Typeface? = null
    private var textSizePercentage = 1f
    private var borderColor = 0
    private var borderWidth = 0

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val clip = Path()

    fun setTextColor(color: Int) { textColor = color; invalidate() }
    fun setBackgroundPlaceholderColor(color: Int) { placeholderColor = color; invalidate() }
    fun setPlaceholderText(text: String?) { placeholderText = text.orEmpty(); invalidate() }
    fun setVolumetricType(type: AvatarDrawable.Volumetric) { volumetric = type; invalidate() }
    fun setTextTypeface(value: Typeface?) { typeface = value; invalidate() }
    fun setTextSizePercentage(percentage: Float) { textSizePercentage = percentage; invalidate() }
    fun setBorderColor(color: Int) { borderColor = color; invalidate() }
    fun setBorderWidth(width: Int) { borderWidth = width; invalidate() }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        val radius = minOf(width, height) / 2f - borderWidth
        if (drawable != null) {
            clip.reset()
            clip.addCircle(cx, cy, radius, Path.Direction.CW)
            val save = canvas.save()
            canvas.clipPath(clip)
            super.onDraw(canvas)
            canvas.restoreToCount(save)
        } else {
            paint.style = Paint.Style.FILL
            paint.color = placeholderColor
            canvas.drawCircle(cx, cy, radius, paint)
            paint.color = textColor
            paint.typeface = typeface
            paint.textAlign = Paint.Align.CENTER
            paint.textSize = radius * textSizePercentage
            canvas.drawText(placeholderText, cx, cy - (paint.descent() + paint.ascent()) / 2, paint)
        }
        if (borderWidth > 0) {
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = borderWidth.toFloat()
            paint.color = borderColor
            canvas.drawCircle(cx, cy, radius + borderWidth / 2f, paint)
        }
    }
}
