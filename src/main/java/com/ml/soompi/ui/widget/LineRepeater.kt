/*
 * Draws horizontal lines down the view. Color, stroke width, spacing and minimum count come from
 * LineRepeater attributes read once in init. onDraw draws at least the configured count, and more
 * if the height holds more. Each step translates the canvas, so offsets add up.
 */
package com.ml.soompi.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import com.ml.soompi.R

class LineRepeater
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : android.view.View(
    context, attrs, defStyle
) {

    private val paint = Paint()

    private var spacing = 0f

    private var lines = 0

    init {

        val attributes = context.obtainStyledAttributes(attrs, R.styleable.LineRepeater)
        paint.color = attributes.getColor(R.styleable.LineRepeater_repeaterLineColor, Color.BLACK)
        paint.isAntiAlias = true
        paint.strokeWidth = attributes.getDimension(R.styleable.LineRepeater_repeaterStrokeWidth, 0f)
        spacing = attributes.getDimension(R.styleable.LineRepeater_repeaterLineSpacing, 0f)
        lines = attributes.getInt(R.styleable.LineRepeater_repeaterLineCount, 0)
        // The typed array is recycled once every attribute has been read.
        attributes.recycle()
    }

    override fun onDraw(canvas: Canvas?) {
        // Uses the larger of the configured count and the number of lines, each spacing plus
        // stroke high, that fit the height.
        val lines = Math.max(this.lines, height / (spacing + paint.strokeWidth).toInt())

        // Example: spacing 10, stroke 2, height 50 and count 3 give max(3, 50 / 12 = 4) = 4 lines,
        // at y 10, 22, 34 and 46.
        for (i in 0 until lines) {
            if (i == 0) {
                // The first line sits one spacing below the top, and each later line is spacing
                // plus stroke below the previous one.
                canvas?.translate(0f, spacing)
            } else {
                canvas?.translate(0f, spacing + paint.strokeWidth)
            }
            canvas?.drawLine(0f, 0f, right.toFloat(), 0f, paint)
        }
    }
}
