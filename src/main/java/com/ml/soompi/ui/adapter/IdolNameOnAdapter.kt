/*
 * Has the same shape as the bottom variant, but inflates item_idol_name_on into
 * IdolNameOnViewHolder. FanClubDiffUtil drives diffing, and each holder shares the one click
 * callback.
 */
package com.ml.soompi.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.ListAdapter

import com.dalvovex.domain.bean.FanClub
import com.ml.soompi.R
import com.ml.soompi.ui.adapter.diff.FanClubDiffUtil
import com.ml.soompi.ui.adapter.viewholder.IdolNameOnViewHolder

class IdolNameOnAdapter(private val itemClickListener: (FanClub, Int) -> Unit) :
    ListAdapter<FanClub, IdolNameOnViewHolder>(FanClubDiffUtil()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IdolNameOnViewHolder {
        // The row keeps the parent's layout params, but RecyclerView attaches it, hence
        // attachToRoot false.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_idol_name_on, parent, false)

        return IdolNameOnViewHolder(view, itemClickListener)
    }

    override fun onBindViewHolder(holder: IdolNameOnViewHolder, position: Int) {
        holder.bindData(getItem(position))
    }
}
