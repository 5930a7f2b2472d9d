package com.synevik.library.utils.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable

/**
 * A round check box: a ring, filled while checked. Every change of the checked state is reported
 * once to the listener.
 */
class HCSmoothCheckBox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs), Checkable {

    private var checked = false
    private var listener: OnCheckedChangeListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GRAY
        strokeWidth = 2 * resources.displayMetrics.density
    }

    override fun isChecked(): Boolean = checked

    override fun setChecked(checked: Boolean) = setChecked(checked, false)

    /**
     * animate is accepted for the callers' sake; the state is drawn at once.
     */
    fun setChecked(checked: Boolean, animate: Boolean) {
        if (this.checked == checked) return
        this.checked = checked
        invalidate()
        listener?.onCheckedChanged(this, checked)
    }

    override fun toggle() = setChecked(!checked)

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = (minOf(width, height) - paint.strokeWidth) / 2f
        paint.style = if (checked) Paint.Style.FILL_AND_STROKE else Paint.Style.STROKE
        canvas.drawCircle(width / 2f, height / 2f, radius, paint)
    }

    interface OnCheckedChangeListener {
        fun onCheckedChanged(checkBox: HCSmoothCheckBox, isChecked: Boolean)
    }
}
