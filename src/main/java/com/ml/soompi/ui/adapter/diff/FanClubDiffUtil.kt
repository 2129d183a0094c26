package com.ml.soompi.ui.adapter.diff

import androidx.recyclerview.widget.DiffUtil
import com.dalvovex.domain.bean.FanClub

/**
 * Fan clubs are the same item by id. When only the follow state changed, it is the payload, so
 * the row updates its follow button in place.
 */
class FanClubDiffUtil : DiffUtil.ItemCallback<FanClub>() {

    override fun areItemsTheSame(oldItem: FanClub, newItem: FanClub): Boolean = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: FanClub, newItem: FanClub): Boolean = oldItem == newItem

    /**
     * The new follow state is copied into the old item. If that copy equals the new item, the
     * follow state is the only change. Otherwise null asks for a full rebind.
     */
    override fun getChangePayload(oldItem: FanClub, newItem: FanClub): Any? =
        if (oldItem.copy(viewerIsFollowing = newItem.viewerIsFollowing) == newItem) newItem.viewerIsFollowing else null
}
