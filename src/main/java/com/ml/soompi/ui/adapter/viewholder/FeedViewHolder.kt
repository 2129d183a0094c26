/*
 * Binds one FeedEntry into a feed card: title, header image with a shimmer while it loads, video
 * badge, time, like count and state, and up to three topic tags. The entry is kept in
 * itemView.tag, and every card-level click reads it back through getFeedEntry. So bindData or
 * reactionsChanged must run before those clicks mean anything. Tag, like, comment and share taps
 * go to the FeedItemActionListener, and a tap on the card goes to feedItemClickHandler.
 * reactionsChanged refreshes only the reaction widget, with animation, and leaves the image and
 * the tags alone.
 */
package com.ml.soompi.ui.adapter.viewholder

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.dalvovex.domain.bean.FeedEntry
import com.dalvovex.domain.bean.Reaction
import com.dalvovex.domain.bean.Topic
import com.dalvovex.domain.extension.heartCount
import com.dalvovex.domain.extension.isLiked
import com.ml.soompi.R
import com.ml.soompi.extension.associationsForFeed
import com.ml.soompi.extension.displayTitle
import com.ml.soompi.extension.headerImage
import com.ml.soompi.extension.shortTime
import com.ml.soompi.extension.showPlayVideoImage
import com.ml.soompi.extension.hasFanClub
import com.ml.soompi.glide.GlideApp
import com.ml.soompi.glide.ImageType
import com.ml.soompi.ui.adapter.iteraction.FeedItemActionListener
import com.ml.soompi.ui.widget.PostInteractionWidget

import io.supercharge.shimmerlayout.ShimmerLayout

import kotlinx.android.extensions.LayoutContainer

class FeedViewHolder(
    override val containerView: View,
    private val feedItemActionListener: FeedItemActionListener,
    private val feedItemClickHandler: (FeedEntry, Int) -> Unit
) : RecyclerView.ViewHolder(containerView), View.OnClickListener,
    PostInteractionWidget.InteractionClickListener, LayoutContainer {

    /**
     * listOfNotNull keeps only the tag views the layout actually contains, so a layout missing one
     * of these ids gives a shorter list. Every later loop is bounded by that list's size.
     */
    private val tvAssociations by lazy {
        listOfNotNull(
            containerView.findViewById<TextView>(R.id.tvOtherTag1),
            containerView.findViewById<TextView>(R.id.tvOtherTag2),
            containerView.findViewById<TextView>(R.id.tvOtherTag3)
        )
    }

    init {
        // The holder itself receives the widget's like, comment and share taps.
        containerView.findViewById<PostInteractionWidget>(R.id.postInteractionWidget)
            .interactionClickListener = this
        // All tag views share onClick, which tells them apart by the Topic stored in each view's
        // tag.
        tvAssociations.forEach { it.setOnClickListener(this) }

        itemView.setOnClickListener { feedItemClickHandler(getFeedEntry(), adapterPosition) }

        for (view in tvAssociations) {
            // After each layout pass, a visible tag whose first line is ellipsized down to fewer
            // than 5 characters is hidden. For example, a 13-character name with 10 characters
            // ellipsized leaves 3 and is hidden, while one with 8 ellipsized leaves 5 and stays.
            // The next showAssociations call makes the view VISIBLE again.
            view.addOnLayoutChangeListener { tv, _, _, _, _, _, _, _, _ ->
                tv as TextView

                if (tv.visibility == View.VISIBLE &&
                    tv.layout != null &&
                    tv.layout.getEllipsisCount(0) != 0 &&
                    tv.text.length - tv.layout.getEllipsisCount(0) < 5 // At least 5 characters should be shown
                ) {
                    tv.visibility = View.GONE
                }
            }
        }
    }

    fun bindData(post: FeedEntry) {
        containerView.findViewById<TextView>(R.id.tvTitle).text = post.displayTitle()
        // The shimmer starts on every bind and either Glide callback stops it, so it runs only
        // while the header image is loading.
        containerView.findViewById<ShimmerLayout>(R.id.shimmerImageContainer).startShimmerAnimation()
        showVideoIcon(post.showPlayVideoImage())
        GlideApp.with(itemView.context)
            .load(ImageType.Full(post.headerImage()))
            .placeholder(R.drawable.article_placeholder)
            .error(R.drawable.article_placeholder)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    containerView.findViewById<ShimmerLayout>(R.id.shimmerImageContainer).stopShimmerAnimation()
                    // Returning false lets Glide go on updating the target, so the error drawable
                    // still appears.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    containerView.findViewById<ShimmerLayout>(R.id.shimmerImageContainer).stopShimmerAnimation()
                    return false
                }
            })
            .into(containerView.findViewById<ImageView>(R.id.ivFeature))
        containerView.findViewById<TextView>(R.id.tvTime).text = post.shortTime(itemView.context)
        // No animation here, so a recycled row shows its like state at once.
        updateReactions(post.reactions, false)

        showAssociations(post.associationsForFeed())
        // Stored last; the click handlers read this entry back.
        itemView.tag = post
    }

    private fun showVideoIcon(show: Boolean) {
        if (show) {
            containerView.findViewById<ImageView>(R.id.ivVideoFeature).visibility = View.VISIBLE
        } else {
            containerView.findViewById<ImageView>(R.id.ivVideoFeature).visibility = View.GONE
        }

    }

    /**
     * Fills the tag views in order from the list, then hides whatever views are left. With 3 views
     * and 1 topic, view 0 shows it and views 1 and 2 go GONE. With 5 topics, only the first 3
     * appear.
     */
    private fun showAssociations(list: List<Topic>) {
        var index = 0
        while (index < tvAssociations.size && index < list.size) {
            val association = list[index]
            val view = tvAssociations[index]
            view.visibility = View.VISIBLE
            view.text = association.name
            // The end drawable is ic_tag only for topics with a fan club. Setting null clears a
            // drawable left over from an earlier bind of this recycled view.
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                if (association.hasFanClub()) {
                    ContextCompat.getDrawable(view.context, R.drawable.ic_tag)
                } else {
                    null
                },
                null
            )
            view.tag = association
            index += 1
        }

        while (index < tvAssociations.size) {
            tvAssociations[index].visibility = View.GONE
            index += 1
        }
    }

    /**
     * Animates the new like state and replaces the stored entry, so later like, comment and share
     * clicks report the updated reactions.
     */
    fun reactionsChanged(feedEntry: FeedEntry) {
        updateReactions(feedEntry.reactions, true)
        itemView.tag = feedEntry
    }

    private fun updateReactions(reactions: List<Reaction>, animate: Boolean) {
        containerView.findViewById<PostInteractionWidget>(R.id.postInteractionWidget)
            .setLikeCount(reactions.heartCount())
        if (reactions.isLiked()) {
            containerView.findViewById<PostInteractionWidget>(R.id.postInteractionWidget).setLikeState(animate)
        } else {
            containerView.findViewById<PostInteractionWidget>(R.id.postInteractionWidget).setUnlikeState(animate)
        }
    }

    override fun onClick(view: View) {
        // The view is one of the tag views, whose tag showAssociations set to its Topic.
        feedItemActionListener.associationClicked(view.tag as Topic, adapterPosition)
    }

    override fun onLikeClicked() {
        feedItemActionListener.likeClicked(getFeedEntry(), adapterPosition)
    }

    override fun onCommentClicked() {
        feedItemActionListener.commentClicked(getFeedEntry(), adapterPosition)
    }

    override fun onShareClicked() {
        feedItemActionListener.shareClicked(getFeedEntry(), adapterPosition)
    }

    private fun getFeedEntry(): FeedEntry = itemView.tag as FeedEntry
}
