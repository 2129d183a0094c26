/*
 * Binds a FanClub to a list row with its name, a hexagon profile image and a follow button, and
 * reports taps on the click area and on the button through two separate callbacks. The bound
 * FanClub is kept as the tag of the root layout. Both listeners read it back from there at click
 * time, so bindData must run before a click is handled. updateFollowState can also be called alone
 * to refresh the button and the tag after a follow change without reloading the image.
 */
package com.ml.soompi.ui.adapter.viewholder

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.dalvovex.domain.bean.FanClub
import com.ml.soompi.R
import com.ml.soompi.extension.getPlaceholder
import com.ml.soompi.glide.GlideApp
import com.ml.soompi.glide.HexagonTarget
import com.ml.soompi.glide.ImageType
import com.ml.soompi.ui.widget.WidthHexagonImageView
import kotlinx.android.extensions.LayoutContainer

class IdolFollowViewHolder(
    override val containerView: View,
    private val itemClickHandler: (FanClub, Int) -> Unit,
    private val followClickHandler: (FanClub) -> Unit
) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    init {
        // The row callback also gets adapterPosition, read at click time, so it reflects moves
        // since binding and can be RecyclerView.NO_POSITION if the row has left the adapter.
        containerView.findViewById<View>(R.id.clickArea).setOnClickListener {
            itemClickHandler.invoke(containerView.findViewById<ConstraintLayout>(R.id.root).tag as FanClub, adapterPosition)
        }

        containerView.findViewById<Button>(R.id.btnFollow).setOnClickListener {
            followClickHandler.invoke(containerView.findViewById<ConstraintLayout>(R.id.root).tag as FanClub)
        }
    }

    fun bindData(fanClub: FanClub) {
        containerView.findViewById<TextView>(R.id.tvName).text = fanClub.name
        containerView.findViewById<ConstraintLayout>(R.id.root).tag = fanClub

        // Placeholder and error use the same FanClub placeholder, so a failed profile load looks
        // like one still in progress.
        GlideApp.with(containerView.findViewById<WidthHexagonImageView>(R.id.ivFanCLub))
            .asBitmap()
            .load(ImageType.Profile(fanClub.images.profile.url))
            .placeholder(fanClub.getPlaceholder())
            .error(fanClub.getPlaceholder())
            .into(HexagonTarget(containerView.findViewById<WidthHexagonImageView>(R.id.ivFanCLub)))

        updateFollowState(fanClub)
    }

    fun updateFollowState(fanClub: FanClub) {
        // Re-tagging here means later clicks report this updated FanClub rather than the one from
        // the last bindData.
        containerView.findViewById<ConstraintLayout>(R.id.root).tag = fanClub

        // isSelected lets the button's drawable state show the follow state, while the label
        // switches between the following and follow strings.
        containerView.findViewById<Button>(R.id.btnFollow).isSelected = fanClub.viewerIsFollowing
        if (fanClub.viewerIsFollowing) containerView.findViewById<Button>(R.id.btnFollow).setText(R.string.following)
        else containerView.findViewById<Button>(R.id.btnFollow).setText(R.string.follow)
    }
}
