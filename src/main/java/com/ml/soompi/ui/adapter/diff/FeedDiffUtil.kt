package com.ml.soompi.ui.adapter.diff

import androidx.recyclerview.widget.DiffUtil
import com.dalvovex.domain.bean.FeedEntry

/**
 * Entries are the same item by id. When only the reactions changed, the new reactions are the
 * payload, so the row updates its like state in place.
 */
class FeedDiffUtil : DiffUtil.ItemCallback<FeedEntry>() {

    override fun areItemsTheSame(oldItem: FeedEntry, newItem: FeedEntry): Boolean = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: FeedEntry, newItem: FeedEntry): Boolean = oldItem == newItem

    /**
     * The new reactions are copied into the old entry. If that copy equals the new entry, the
     * reactions are the only change. Otherwise null asks for a full rebind.
     */
    override fun getChangePayload(oldItem: FeedEntry, newItem: FeedEntry): Any? =
        if (oldItem.copy(reactions = newItem.reactions) == newItem) newItem.reactions else null
}
