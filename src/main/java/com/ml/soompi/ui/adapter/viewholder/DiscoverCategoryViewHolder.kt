/*
 * Displays one Topic as a category tile: its name, plus a thumbnail and an icon loaded through
 * GlideApp. bindData stores the topic in the root view's tag. The click listener set once in init
 * reads that tag back, so a click reports the topic bound last together with the current adapter
 * position.
 */
package com.ml.soompi.ui.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.github.siyamed.shapeimageview.RoundedImageView
import com.dalvovex.domain.bean.Topic
import com.ml.soompi.R
import com.ml.soompi.glide.GlideApp
import com.ml.soompi.glide.ImageType

import kotlinx.android.extensions.LayoutContainer

class DiscoverCategoryViewHolder(
    override val containerView: View,
    itemClickListener: (Topic, Int) -> Unit
) : RecyclerView.ViewHolder(containerView), LayoutContainer {
    init {
        // The cast relies on bindData having already put a Topic in the tag.
        itemView.setOnClickListener { itemClickListener(it.tag as Topic, adapterPosition) }
    }

    fun bindData(topic: Topic) {
        containerView.findViewById<TextView>(R.id.tvCateogry).text = topic.name
        containerView.tag = topic
        GlideApp.with(containerView.findViewById<RoundedImageView>(R.id.ivCategory))
            .load(ImageType.Thumbnail(topic.images.thumb.url))
            .into(containerView.findViewById<RoundedImageView>(R.id.ivCategory))
        GlideApp.with(containerView.findViewById<ImageView>(R.id.ivIcon))
            .load(ImageType.Icon(topic.images.icon.url))
            .into(containerView.findViewById<ImageView>(R.id.ivIcon))
    }
}
