/*
 * Renders Topic items in a RecyclerView. ListAdapter diffs each submitted list with TopicDiffUtil,
 * and every holder gets the same click callback, which takes a Topic and an Int.
 */
package com.ml.soompi.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.ListAdapter

import com.dalvovex.domain.bean.Topic
import com.ml.soompi.R
import com.ml.soompi.ui.adapter.diff.TopicDiffUtil
import com.ml.soompi.ui.adapter.viewholder.DiscoverCategoryViewHolder

class DiscoverCategoryAdapter(private val itemClickListener: (Topic, Int) -> Unit) :
    ListAdapter<Topic, DiscoverCategoryViewHolder>(TopicDiffUtil()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiscoverCategoryViewHolder {
        // Passing parent with attachToRoot false gives the row the parent's layout params and
        // leaves attaching it to RecyclerView.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_discover_category, parent, false)

        return DiscoverCategoryViewHolder(view, itemClickListener)
    }

    override fun onBindViewHolder(holder: DiscoverCategoryViewHolder, position: Int) {
        holder.bindData(getItem(position))
    }
}
