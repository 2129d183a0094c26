/*
 * Renders FanClub items in item_idol_name_bottom rows, diffed by FanClubDiffUtil, with one click
 * callback shared by every holder that takes the FanClub and an Int.
 */
package com.ml.soompi.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.ListAdapter

import com.dalvovex.domain.bean.FanClub
import com.ml.soompi.R
import com.ml.soompi.ui.adapter.diff.FanClubDiffUtil
import com.ml.soompi.ui.adapter.viewholder.IdolNameBottomViewHolder

class IdolNameBottomAdapter(private val itemClickListener: (FanClub, Int) -> Unit) :
    ListAdapter<FanClub, IdolNameBottomViewHolder>(FanClubDiffUtil()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IdolNameBottomViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_idol_name_bottom, parent, false)

        return IdolNameBottomViewHolder(view, itemClickListener)
    }

    override fun onBindViewHolder(holder: IdolNameBottomViewHolder, position: Int) {
        // getItem reads the adapter's current list, so position must be within that list's size.
        holder.bindData(getItem(position))
    }
}
