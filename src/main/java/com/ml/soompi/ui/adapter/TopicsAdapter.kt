/*
 * Renders a list of Topic items as tag rows, one TopicViewHolder per topic. Each holder gets the
 * click callback once, at creation, and is then rebound to whichever topic sits at its position.
 * The adapter offers no way to replace the list.
 */
package com.ml.soompi.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalvovex.domain.bean.Topic
import com.ml.soompi.R
import com.ml.soompi.ui.adapter.viewholder.TopicViewHolder

class TopicsAdapter(
    private val associationList: List<Topic>,
    private val itemClickListener: (Topic, Int) -> Unit
) : RecyclerView.Adapter<TopicViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicViewHolder {
        val context = parent.context
        val view = LayoutInflater.from(context).inflate(R.layout.item_tag, parent, false)
        return TopicViewHolder(view, itemClickListener)
    }

    override fun onBindViewHolder(holder: TopicViewHolder, position: Int) {
        holder.bindData(associationList[position])
    }

    override fun getItemCount(): Int = associationList.size
}
