/*
 * Sets each comment row's spacing from its own view type and the type of the row after it. Headers
 * and base comments get side insets and a top gap, and sub replies are indented further on the
 * left. A base row gets a smaller bottom gap before a sub reply, and a sub reply gets a smaller
 * one unless a base row follows.
 */
package com.ml.soompi.ui.comment.main

import android.content.Context
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.ml.soompi.R

class CommentListOffsetItemDecoration(
    private val context: Context
) : RecyclerView.ItemDecoration() {

    private val keyline8 by lazy { context.resources.getDimensionPixelOffset(R.dimen.keyline_8) }
    private val keyline16 by lazy { context.resources.getDimensionPixelOffset(R.dimen.keyline_16) }
    /**
     * 1.5 × keyline16; e.g. 48px gives 72px.
     */
    private val keyline24 by lazy { keyline16 * 3 / 2 }
    /**
     * Three times keyline16 plus three times keyline_4; e.g. 48px and 12px give 144 + 36 = 180px,
     * used as the sub reply's left indent.
     */
    private val keyline60 by lazy { keyline16 * 3 + context.resources.getDimensionPixelOffset(R.dimen.keyline_4) * 3 }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val currentPosition = parent.getChildAdapterPosition(view)
        val currentItemViewType = parent.adapter?.getItemViewType(currentPosition) ?: -1
        // Both types fall back to -1 only when the RecyclerView has no adapter.
        val nextItemViewType = parent.adapter?.getItemViewType(currentPosition + 1) ?: -1

        // The three checks match different types, so at most one applies; a type matching none
        // leaves outRect as it was passed in.
        if (currentItemViewType == R.layout.comment_listitem_header) {
            outRect.set(Rect(keyline16, keyline24, keyline16, 0))
        }

        if (currentItemViewType == R.layout.comment_base_listitem) {
            // Bottom gap is keyline16 when a sub reply follows, else keyline24.
            outRect.set(
                Rect(
                    keyline16,
                    keyline24, keyline16,
                    if (nextItemViewType == R.layout.comment_sub_reply_listitem) {
                        keyline16
                    } else {
                        keyline24
                    }
                )
            )
        }

        if (currentItemViewType == R.layout.comment_sub_reply_listitem) {
            // Bottom gap is keyline24 before a base comment or when there is no adapter, and
            // keyline8 before any other type.
            outRect.set(
                Rect(
                    keyline60, 0, keyline16,
                    if (nextItemViewType == R.layout.comment_base_listitem || nextItemViewType == -1) {
                        keyline24
                    } else {
                        keyline8
                    }
                )
            )
        }
    }
}
