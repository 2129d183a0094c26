/*
 * Shows a topic as a tag label, with an end icon only when hasFanClub() is true. bindData stores
 * the topic in the view's tag, and the click listener set once in init casts it back, so a click
 * before any bind would fail that cast.
 */
package com.ml.soompi.ui.adapter.viewholder

import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dalvovex.domain.bean.Topic
import com.ml.soompi.R
import com.ml.soompi.extension.hasFanClub

import kotlinx.android.extensions.LayoutContainer

class TopicViewHolder(
    override val containerView: View,
    itemClickListener: (Topic, Int) -> Unit
) :
    RecyclerView.ViewHolder(containerView), LayoutContainer {
    init {
        containerView.findViewById<TextView>(R.id.tvTag).setOnClickListener {
            itemClickListener(it.tag as Topic, adapterPosition)
        }
    }

    fun bindData(associationModel: Topic) {
        containerView.findViewById<TextView>(R.id.tvTag).text = associationModel.name
        // The relative end slot puts the icon after the text in both left-to-right and
        // right-to-left layouts.
        containerView.findViewById<TextView>(R.id.tvTag).setCompoundDrawablesRelativeWithIntrinsicBounds(
            null,
            null,
            if (associationModel.hasFanClub()) ContextCompat.getDrawable(
                containerView.findViewById<TextView>(R.id.tvTag).context,
                R.drawable.ic_tag
            ) else null,
            null
        )
        containerView.findViewById<TextView>(R.id.tvTag).tag = associationModel
    }
}
