package com.ml.soompi.ui.decorator

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Gives every item the same offsets on each side.
 */
class ItemOffsetDecorator(private val offsets: Rect) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The Rect's values are copied on every layout, so changing offsets later applies from the
        // next pass.
        outRect.set(offsets)
    }
}
