package com.ml.soompi.ui.comment.diff

import androidx.recyclerview.widget.DiffUtil
import com.dalvovex.domain.bean.DisqusResponse

/**
 * Comments are the same item by id. The reply count is set after parsing and left out of the
 * data-class equality, so it is compared too. The header placeholder (id "") always rebinds, as
 * its count lives in the adapter.
 */
class DisqusResponseDiffUtil : DiffUtil.ItemCallback<DisqusResponse>() {

    override fun areItemsTheSame(oldItem: DisqusResponse, newItem: DisqusResponse): Boolean = oldItem.id == newItem.id

    /**
     * The empty-id check comes first, so the header counts as changed even when it equals its old
     * value. Real comments compare both equality and the reply count.
     */
    override fun areContentsTheSame(oldItem: DisqusResponse, newItem: DisqusResponse): Boolean =
        newItem.id.isNotEmpty() && oldItem == newItem && oldItem.repliesCount == newItem.repliesCount
}
