/*
 * Draws a divider drawable under reply rows of the comment thread list. getItemOffsets reserves
 * the divider's height below every row. onDraw paints the divider into that space for visible
 * children whose view type is TYPE_SUB, inset by the start and end padding.
 */
package com.ml.soompi.ui.comment.thread

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View

import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView

import com.ml.soompi.R

class CommentThreadListDividerItemDecoration(
    context: Context,
    private val startPaddingPx: Int,
    private val endPaddingPx: Int
) : RecyclerView.ItemDecoration() {

    /**
     * May be null; then the offset height is 0 and the ?. calls draw nothing.
     */
    private val divider: Drawable? = AppCompatResources.getDrawable(context, R.drawable.comment_list_divider)

    private val bounds: Rect by lazy { Rect() }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.layoutManager == null) return

        drawDivider(c, parent)
    }

    private fun drawDivider(canvas: Canvas, view: RecyclerView) {
        val left: Int
        val right: Int

        canvas.save()
        // Clipping to the padding box keeps dividers out of the list's padding; otherwise they
        // span the full width.
        if (view.clipToPadding) {
            left = view.paddingLeft
            right = view.width - view.paddingRight
            canvas.clipRect(
                left, view.paddingTop, right,
                view.height - view.paddingBottom
            )
        } else {
            left = 0
            right = view.width
        }

        // The range stops before the last child, so the bottom visible row gets no divider; with 5
        // children indices 0..3 are drawn, with 0 or 1 none.
        for (position in 0..(view.childCount - 2)) {
            val child = view.getChildAt(position)
            val adapterPosition = view.getChildAdapterPosition(child)
            // Only replies get a divider; the main comment at position 0 does not.
            if (view.adapter?.getItemViewType(adapterPosition) != CommentThreadAdapter.TYPE_SUB) continue
            view.getDecoratedBoundsWithMargins(child, bounds)
            // Adding translationY keeps the divider with a row during item animations; top =
            // bottom minus the divider height puts it inside the reserved bottom offset.
            val bottom = bounds.bottom + (Math.round(child.translationY))
            val top = bottom - (divider?.intrinsicHeight ?: 0)

            divider?.setBounds(left + startPaddingPx, top, right - endPaddingPx, bottom)
            divider?.draw(canvas)
        }
        canvas.restore()
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Every row, the main comment too, gets this bottom space, though only replies get a
        // divider drawn.
        outRect.set(0, 0, 0, divider?.intrinsicHeight ?: 0)
    }
}
