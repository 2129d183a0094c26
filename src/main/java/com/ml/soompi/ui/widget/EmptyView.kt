/*
 * Vertical, centered layout that inflates the emptyview layout into itself, pads its left and
 * right sides by error_margin_left_right, and shows a title and message passed to setContents.
 */
package com.ml.soompi.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.ml.soompi.R
import kotlinx.android.synthetic.main.emptyview.view.*

class EmptyView : LinearLayout {
    // Generates the one-, two- and three-argument constructors, so the view works from code and
    // from XML.
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(
        context,
        attrs,
        defStyle
    ) {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        View.inflate(context, R.layout.emptyview, this)
        setPadding(
            resources.getDimensionPixelOffset(R.dimen.error_margin_left_right), 0,
            resources.getDimensionPixelOffset(R.dimen.error_margin_left_right), 0
        )
    }

    // Message comes first and title second, the reverse of the display order.
    fun setContents(message: String, title: String) {
        tvMessage.text = message
        tvTitle.text = title
    }
}
