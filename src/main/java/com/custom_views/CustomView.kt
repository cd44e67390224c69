/*
 * A view that paints the reserved and free quarters of one hour: setValues stores the four flags
 * and invalidates, so the next onDraw repaints from the array.
 */
package com.custom_views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.lorrerel.milan.R

/** One hour drawn as its four quarters side by side: reserved ones in colorAssignTime, free ones in colorPrimary. */
class CustomView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val quarters = BooleanArray(4)
    private val paint = Paint()
    private val reserved = ContextCompat.getColor(context, R.color.colorAssignTime)
    private val free = ContextCompat.getColor(context, R.color.colorPrimary)

    fun setValues(q0: Boolean, q15: Boolean, q30: Boolean, q45: Boolean) {
        quarters[0] = q0
        quarters[1] = q15
        quarters[2] = q30
        quarters[3] = q45
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // For a width of 400, quarterWidth is 100 and quarter 1 spans 100 to 199; the minus one
        // leaves a one-pixel undrawn gap before each next quarter.
        val quarterWidth = width / 4f
        for (i in 0..3) {
            paint.color = if (quarters[i]) reserved else free
            canvas.drawRect(i * quarterWidth, 0f, (i + 1) * quarterWidth - 1, height.toFloat(), paint)
        }
    }
}
