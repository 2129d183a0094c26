/*
 * Reserves a gap under every comment row and draws a divider in it, but only between certain pairs
 * of rows. getItemOffsets adds a bottom gap the height of the divider drawable. onDraw paints the
 * drawable into that gap, inset by the two paddings, after a base comment followed by another base
 * comment or after a sub reply followed by a base comment.
 */
package com.ml.soompi.ui.comment.main

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View

import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView

import com.ml.soompi.R

class CommentListDividerItemDecoration(
    context: Context,
    private val startPaddingPx: Int,
    private val endPaddingPx: Int
) : RecyclerView.ItemDecoration() {

    /**
     * When null, offsets fall back to 0 and the draw calls are skipped.
     */
    private val divider: Drawable? =
            AppCompatResources.getDrawable(context, R.drawable.comment_list_divider)

    /**
     * One Rect is reused for every child's bounds, so drawing allocates nothing per row.
     */
    private val bounds by lazy { Rect() }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.layoutManager == null) return
        drawDivider(c, parent)
    }

    private fun drawDivider(canvas: Canvas, view: RecyclerView) {
        canvas.save()
        val left: Int
        val right: Int

        // With clipToPadding on, dividers stay inside the padded area; otherwise they span the
        // full width.
        if (view.clipToPadding) {
            left = view.paddingLeft
            right = view.width - view.paddingRight
            canvas.clipRect(left, view.paddingTop, right, view.height - view.paddingBottom)
        } else {
            left = 0
            right = view.width
        }

        val childCount = view.childCount
        // Stops one short of the last attached child, so that child never gets a divider here.
        for (i in 0 until childCount - 1) {

            val child = view.getChildAt(i)

            val currentPosition = view.getChildAdapterPosition(child)
            val currentItemViewType = view.adapter?.getItemViewType(currentPosition) ?: -1
            val nextItemViewType = view.adapter?.getItemViewType(currentPosition + 1) ?: -1

            // Only base→base or sub reply→base pairs get past these checks; any other pairing hits
            // continue.
            if (currentItemViewType != R.layout.comment_base_listitem
                || nextItemViewType != R.layout.comment_base_listitem
            ) {

                if (currentItemViewType != R.layout.comment_sub_reply_listitem
                    || nextItemViewType != R.layout.comment_base_listitem
                ) {
                    continue
                }
            }

            view.getDecoratedBoundsWithMargins(child, bounds)

            // The divider sits at the bottom of the margin-inclusive bounds and follows the row's
            // translationY; e.g. bottom 300, translationY 0.4 and height 2 give top 298 and bottom
            // 300.
            val bottom = bounds.bottom + Math.round(child.translationY)
            val top = bottom - (divider?.intrinsicHeight ?: 0)
            divider?.setBounds(left + startPaddingPx, top, right - endPaddingPx, bottom)
            divider?.draw(canvas)
        }

        // Undoes the clip so later drawing on this canvas is not limited by it.
        canvas.restore()
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Every row gets this gap, including rows whose divider is never drawn.
        outRect.set(0, 0, 0, divider?.intrinsicHeight ?: 0)
    }
}
