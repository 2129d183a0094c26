package com.ml.soompi.ui.widget

import android.content.Context
import android.util.AttributeSet

/**
 * A square hexagon image whose height follows its measured width.
 */
class WidthHexagonImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : HexagonImageView(context, attrs, defStyle) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The height spec is overridden: the height always equals the width, even beyond what the
        // parent allowed.
        setMeasuredDimension(measuredWidth, measuredWidth)
    }
}
