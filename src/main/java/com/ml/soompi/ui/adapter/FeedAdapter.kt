/*
 * Renders FeedEntry items in item_article_constraint rows, diffed by FeedDiffUtil. Each holder
 * gets the action listener and the click handler, and payload updates refresh only reactions
 * rather than rebinding the row.
 */
package com.ml.soompi.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.ListAdapter

import com.dalvovex.domain.bean.FeedEntry
import com.ml.soompi.R
import com.ml.soompi.ui.adapter.diff.FeedDiffUtil
import com.ml.soompi.ui.adapter.iteraction.FeedItemActionListener
import com.ml.soompi.ui.adapter.viewholder.FeedViewHolder

class FeedAdapter(private val postActionListener: FeedItemActionListener,
                  private val feedItemClickHandler: (FeedEntry, Int) -> Unit) :
    ListAdapter<FeedEntry, FeedViewHolder>(FeedDiffUtil()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_article_constraint, parent, false)

        return FeedViewHolder(view, postActionListener, feedItemClickHandler)
    }

    override fun onBindViewHolder(holder: FeedViewHolder, position: Int) {
        holder.bindData(getItem(position))
    }

    override fun onBindViewHolder(holder: FeedViewHolder, position: Int, payloads: MutableList<Any>) {
        // The payload contents are ignored: any non-empty list triggers only reactionsChanged for
        // the item at this position.
        if (payloads.isNotEmpty()) {
            holder.reactionsChanged(getItem(position))
        } else {
            // With no payloads the base adapter calls the two-argument onBindViewHolder, which
            // does a full bindData.
            super.onBindViewHolder(holder, position, payloads)
        }
    }

}
