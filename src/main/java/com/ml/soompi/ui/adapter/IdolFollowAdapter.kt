/*
 * Lists FanClub items in item_idol_follow rows, diffed by FanClubDiffUtil. Holders get a row click
 * handler (item plus Int) and a follow click handler (item only), and payload updates refresh only
 * the follow state.
 */
package com.ml.soompi.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.ListAdapter

import com.dalvovex.domain.bean.FanClub
import com.ml.soompi.R
import com.ml.soompi.ui.adapter.diff.FanClubDiffUtil
import com.ml.soompi.ui.adapter.viewholder.IdolFollowViewHolder

class IdolFollowAdapter(
    private val itemClickHandler: (FanClub, Int) -> Unit,
    private val followClickHandler: (FanClub) -> Unit
) : ListAdapter<FanClub, IdolFollowViewHolder>(FanClubDiffUtil()) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IdolFollowViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.item_idol_follow, parent, false)
        return IdolFollowViewHolder(view, itemClickHandler, followClickHandler)
    }

    override fun onBindViewHolder(holder: IdolFollowViewHolder, position: Int) {
        holder.bindData(getItem(position))
    }

    override fun onBindViewHolder(
        holder: IdolFollowViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Any non-empty payload list, whatever it holds, leads to updateFollowState alone. An
        // empty one falls back to the full bindData path through super.
        if (payloads.isNotEmpty()) {
            holder.updateFollowState(getItem(position))
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }
}
