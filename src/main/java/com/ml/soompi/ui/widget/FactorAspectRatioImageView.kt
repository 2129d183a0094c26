/*
 * The three attributes are read once when the view is made, defaulting to 1 : 1 and a width base;
 * each measure pass lets the image view measure first and then replaces the dependent side.
 */
package com.ml.soompi.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.ml.soompi.R

/**
 * Keeps the aspect ratio factorWidth : factorHeight. With factorBase "width" the height follows
 * the measured width (e.g. 3:2 and 300 wide gives 200 high); with "height" the width follows the
 * height.
 */
class FactorAspectRatioImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {

    private val factorWidth: Float
    private val factorHeight: Float
    private val baseIsWidth: Boolean

    init {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.FactorAspectRatioImageView)
        factorWidth = attributes.getFloat(R.styleable.FactorAspectRatioImageView_factorWidth, 1f)
        factorHeight = attributes.getFloat(R.styleable.FactorAspectRatioImageView_factorHeight, 1f)
        // Any factorBase value other than 0, which is also the default, makes the height the base.
        baseIsWidth = attributes.getInt(R.styleable.FactorAspectRatioImageView_factorBase, 0) == 0
        attributes.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (baseIsWidth) {
            // toInt cuts off the fraction: 4:3 at 301 wide gives 301 * 3 / 4 = 225.75, so 225
            // high.
            setMeasuredDimension(measuredWidth, (measuredWidth * factorHeight / factorWidth).toInt())
        } else {
            setMeasuredDimension((measuredHeight * factorWidth / factorHeight).toInt(), measuredHeight)
        }
    }
}
