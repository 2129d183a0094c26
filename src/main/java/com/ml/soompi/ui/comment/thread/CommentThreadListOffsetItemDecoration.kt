/*
 * Sets padding around thread rows by view type and paints a white background behind the main
 * comment when it is the first child on screen. Replies get a deeper left inset than the main
 * comment.
 */
package com.ml.soompi.ui.comment.thread

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.ml.soompi.R

class CommentThreadListOffsetItemDecoration(
    private val context: Context
) : RecyclerView.ItemDecoration() {
    /**
     * Lazy so resources are read on first use; if keyline_16 is 32px, keyline4 is 8 and keyline24
     * is 48.
     */
    private val keyline16: Int by lazy { context.resources.getDimensionPixelOffset(R.dimen.keyline_16) }
    private val keyline4: Int by lazy { keyline16 / 4 }
    private val keyline24: Int by lazy { keyline16 * 3 / 2 }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val adapterPosition = parent.getChildAdapterPosition(view)
        val itemViewType = parent.adapter?.getItemViewType(adapterPosition) ?: -1
        if (itemViewType == CommentThreadAdapter.TYPE_MAIN) {
            outRect.set(Rect(keyline16, keyline24, keyline16, keyline24))
        }
        if (itemViewType == CommentThreadAdapter.TYPE_SUB) {
            // Left inset is 2×16 + 4 keylines, 72px vs 32px in the example; a -1 type sets no
            // offsets here.
            outRect.set(Rect(keyline16 * 2 + keyline4, keyline24, keyline16, keyline24))
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        // Only the first child is checked, and decorated bounds include the offsets, so the white
        // fill also covers the padding around the main comment, beneath the items.
        val child = parent.getChildAt(0)
        val adapterPosition = parent.getChildAdapterPosition(child)
        val itemViewType = parent.adapter?.getItemViewType(adapterPosition)
        if (itemViewType == CommentThreadAdapter.TYPE_MAIN) {
            val rect = Rect()

            parent.getDecoratedBoundsWithMargins(child, rect)

            c.drawRect(rect, Paint().apply { color = Color.WHITE })
        }
    }
}
