/*
 * Shows a fixed list of recent search strings in a RecyclerView, with a single header row at
 * position 0. getItemViewType marks the header as type 0 and every other row as type 1.
 * onCreateViewHolder picks the holder by that type, and onBindViewHolder reads each item one slot
 * back.
 */
package com.ml.soompi.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ml.soompi.R
import com.ml.soompi.ui.adapter.viewholder.HeaderViewHolder
import com.ml.soompi.ui.adapter.viewholder.RecentSearchViewHolder

class RecentSearchAdapter(
    private val recentSearches: List<String>,
    private val deleteClickListener: (String, Int) -> Unit,
    private val itemClickListener: (String, Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // Any non-zero view type gets a search row whose holder receives both click callbacks;
        // only type 0 falls through to the header.
        if (viewType != 0) return RecentSearchViewHolder(
            layoutInflater.inflate(R.layout.item_recent_search, parent, false),
            deleteClickListener,
            itemClickListener
        )
        return HeaderViewHolder(layoutInflater.inflate(R.layout.item_header, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? HeaderViewHolder)?.bind(R.string.recent_search)
        (holder as? RecentSearchViewHolder)?.bindData(getItem(position))
    }

    // Position 0 is the header, so items are shifted by one
    private fun getItem(position: Int) = recentSearches[position - 1]

    /**
     * One extra row for the header, so an empty list still shows exactly 1 row.
     */
    override fun getItemCount() = recentSearches.size + 1

    override fun getItemViewType(position: Int) = if (position == 0) 0 else 1
}
