/*
 * Button that centers its left compound drawable and its text as one block. Gravity is forced to
 * start, and onDraw shifts the canvas right by half the unused width before the normal drawing.
 */
package com.ml.soompi.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatButton

/**
 * Only the XML constructor exists, and attrs must be non-null.
 */
class IconButton(context: Context, attrs: AttributeSet) : AppCompatButton(context, attrs) {

    init {
        init()
    }

    override fun onDraw(canvas: Canvas) {
        val availableSpace =
            (width - paddingLeft - paddingRight).toFloat()
        //getTransformationMethod can be null
        val transformedText = transformationMethod?.getTransformation(text, this) ?: text
        val textLength = paint.measureText(transformedText.toString())

        val drawable = compoundDrawables[0]
        val iconSize = if (drawable != null) drawable.intrinsicWidth else 0

        var contentSize = textLength + iconSize
        if (textLength > 0 && drawable != null) {
            contentSize += compoundDrawablePadding
        }

        // Example: width 200 with 10 of padding per side leaves 180. Text 60, icon 24 and drawable
        // padding 8 give 92, so the content shifts by (180 - 92) / 2 = 44.
        canvas.translate((availableSpace - contentSize) / 2, 0f)

        super.onDraw(canvas)
    }

    private fun init() {
        // Start gravity keeps the content at the left edge, so the translate in onDraw is the only
        // centering step.
        setGravity(Gravity.CENTER_VERTICAL or Gravity.START)
    }

}
