/*
 * Draws a span's characters as scaled text centred over a filled circle or rounded rectangle.
 * getSize measures the text, builds the background drawable and sets its bounds, then draw paints
 * that drawable and the text on top of it. draw therefore relies on getSize having run first for
 * the same span. The width is never less than the height, and the circle is used only when the two
 * are equal.
 */
package com.ml.soompi.ui.widget

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.graphics.drawable.shapes.RoundRectShape
import android.text.style.ReplacementSpan

import androidx.core.graphics.withTranslation

import kotlin.math.max

import timber.log.Timber

class TextOverCircularBackgroundSpan(
    private val backgroundColor: Int,
    private val textColor: Int,
    private val cornerRadius: Float,
    private val textScale: Float
) : ReplacementSpan() {

    /**
     * Assigned only by getSize through createDrawable, so draw fails if it runs before any size
     * pass.
     */
    private lateinit var drawable: ShapeDrawable

    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        // The background is drawn first so the text lands on top of it, both offset by the span's
        // x, and the background by the line's top.
        canvas.withTranslation(x = x, y = top.toFloat()){
            drawable.draw(this)
        }

        val chars = text?.subSequence(start, end)?.toString() ?: ""

        canvas.withTranslation(x = x){
            // Scales the given paint itself, so 40f with a textScale of 0.5 becomes 20f for this
            // draw.
            paint.textSize = paint.textSize * textScale
            if(textColor != Color.TRANSPARENT) paint.color = textColor
            // Centres horizontally within the background, so a 60px-wide background and 30px of
            // text start at 15. The baseline is raised by (bottom - y) scaled by textScale.
            drawText(
                chars,
                (drawable.bounds.width() - paint.measureText(chars)) / 2,
                y - (bottom - y) * textScale,
                paint
            )
        }
    }

    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        val chars = text?.subSequence(start, end)?.toString() ?: ""

        val bounds = Rect()
        paint.getTextBounds(chars, 0, chars.length, bounds)

        // Adds twice the font's bottom extent when metrics are passed, so text bounds of 20 with
        // bottom 5 give 30.
        val height = bounds.height() + (fm?.let{ it.bottom *2 } ?: 0)
        // Takes twice the sum of the bound edges, but at least the height, so left 2, right 20 and
        // height 30 give 44.
        val width = max(
            (bounds.left + bounds.right)*2,
            height
        )

        Timber.d("$height, $width")

        createDrawable(width, height)
        drawable.setBounds(0, 0, width, height)

        return width
    }

    private fun createDrawable(width: Int, height: Int){
        drawable = ShapeDrawable().apply{
            paint.color = backgroundColor
            // A square box gets an oval, which is a circle here; any other box gets every corner
            // rounded by cornerRadius.
            shape = if(width == height)
                OvalShape()
            else
                RoundRectShape(FloatArray(8){cornerRadius}, null, null)

        }
    }
}
