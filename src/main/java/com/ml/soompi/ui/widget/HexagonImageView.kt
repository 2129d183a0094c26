package com.ml.soompi.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * Draws its image clipped to a pointy-top hexagon that spans the view: the side edges run from a
 * quarter to three quarters of the height, as the honeycomb rows overlap by a quarter.
 */
open class HexagonImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {

    private val hexagon = Path()

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The outline is rebuilt from the new size each time, and reset drops the previous one
        // first.
        hexagon.reset()
        hexagon.moveTo(w / 2f, 0f)
        hexagon.lineTo(w.toFloat(), h / 4f)
        hexagon.lineTo(w.toFloat(), h * 3 / 4f)
        hexagon.lineTo(w / 2f, h.toFloat())
        hexagon.lineTo(0f, h * 3 / 4f)
        hexagon.lineTo(0f, h / 4f)
        hexagon.close()
    }

    override fun onDraw(canvas: Canvas) {
        // Restoring to this count keeps the clip away from anything drawn after the content, such
        // as the foreground.
        val count = canvas.save()
        canvas.clipPath(hexagon)
        super.onDraw(canvas)
        canvas.restoreToCount(count)
    }
}
